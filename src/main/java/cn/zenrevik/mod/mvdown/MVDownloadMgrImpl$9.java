package cn.zenrevik.mod.mvdown;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVDownloadMgrObserver;

/**
 * Tells the MV download observers that the lists (tasks or downloaded MVs) changed.
 */
class MVDownloadMgrImpl$9 extends MessageManager.Caller<IMVDownloadMgrObserver> {
    final MVDownloadMgrImpl this$0;

    MVDownloadMgrImpl$9(MVDownloadMgrImpl mgr) {
        this$0 = mgr;
    }

    @Override
    public void call() {
        ob.IDownloadObserver_OnListChanged(0);
    }
}
