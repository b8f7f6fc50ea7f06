package cn.zenrevik.mod.mvdown;

import cn.zenrevik.core.observers.ext.AppObserver;

/**
 * MVDownloadMgrImpl's app observer: the download under way stops (paused, its part kept) when
 * the app is about to exit.
 */
class MVDownloadMgrImpl$1 extends AppObserver {
    final MVDownloadMgrImpl this$0;

    MVDownloadMgrImpl$1(MVDownloadMgrImpl mgr) {
        this$0 = mgr;
    }

    @Override
    public void IAppObserver_PrepareExitApp() {
        this$0.pauseAll();
    }
}
