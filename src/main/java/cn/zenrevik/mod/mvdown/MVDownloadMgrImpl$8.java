package cn.zenrevik.mod.mvdown;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVDownloadMgrObserver;

/**
 * Tells the MV download observers that a task finished (its state is Finished; it has left the
 * tasks for the downloaded MVs).
 */
class MVDownloadMgrImpl$8 extends MessageManager.Caller<IMVDownloadMgrObserver> {
    final MVDownloadMgrImpl this$0;
    final DownloadTask val$task;

    MVDownloadMgrImpl$8(MVDownloadMgrImpl mgr, DownloadTask task) {
        this$0 = mgr;
        val$task = task;
    }

    @Override
    public void call() {
        ob.IDownloadObserver_OnStateChanged(val$task);
    }
}
