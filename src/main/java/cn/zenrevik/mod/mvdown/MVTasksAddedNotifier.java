package cn.zenrevik.mod.mvdown;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVDownloadMgrObserver;

/**
 * Tells the MV download observers that tasks were added (count: how many).
 */
class MVTasksAddedNotifier extends MessageManager.Caller<IMVDownloadMgrObserver> {
    final MVDownloadMgrImpl mgr;
    final int val$count;

    MVTasksAddedNotifier(MVDownloadMgrImpl mgr, int count) {
        this.mgr = mgr;
        val$count = count;
    }

    @Override
    public void call() {
        ob.IDownloadObserver_OnListChanged(val$count);
    }
}
