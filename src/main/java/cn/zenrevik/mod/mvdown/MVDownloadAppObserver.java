package cn.zenrevik.mod.mvdown;

import cn.zenrevik.core.observers.ext.AppObserver;

/**
 * MVDownloadMgrImpl's app observer: the download under way stops (paused, its part kept) when
 * the app is about to exit.
 */
class MVDownloadAppObserver extends AppObserver {
    final MVDownloadMgrImpl mgr;

    MVDownloadAppObserver(MVDownloadMgrImpl mgr) {
        this.mgr = mgr;
    }

    @Override
    public void IAppObserver_PrepareExitApp() {
        mgr.pauseAll();
    }
}
