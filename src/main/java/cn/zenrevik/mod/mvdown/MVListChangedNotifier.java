package cn.zenrevik.mod.mvdown;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVDownloadMgrObserver;

/**
 * Tells the MV download observers that the lists (tasks or downloaded MVs) changed.
 */
class MVListChangedNotifier extends MessageManager.Caller<IMVDownloadMgrObserver> {
    final MVDownloadMgrImpl mgr;

    MVListChangedNotifier(MVDownloadMgrImpl mgr) {
        this.mgr = mgr;
    }

    @Override
    public void call() {
        ob.IDownloadObserver_OnListChanged(0);
    }
}
