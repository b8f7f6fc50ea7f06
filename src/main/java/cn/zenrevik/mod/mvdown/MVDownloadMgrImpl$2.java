package cn.zenrevik.mod.mvdown;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVDownloadMgrObserver;

/**
 * Tells the MV download observers that tasks were added (count: how many).
 */
class MVDownloadMgrImpl$2 extends MessageManager.Caller<IMVDownloadMgrObserver> {
    final MVDownloadMgrImpl this$0;
    final int val$count;

    MVDownloadMgrImpl$2(MVDownloadMgrImpl mgr, int count) {
        this$0 = mgr;
        val$count = count;
    }

    @Override
    public void call() {
        ob.IDownloadObserver_OnListChanged(val$count);
    }
}
