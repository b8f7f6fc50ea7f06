package cn.zenrevik.mod.mvdown;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVDownloadMgrObserver;

/**
 * Tells the MV download observers that a task finished (its state is Finished; it has left the
 * tasks for the downloaded MVs).
 */
class MVTaskFinishedNotifier extends MessageManager.Caller<IMVDownloadMgrObserver> {
    final MVDownloadMgrImpl mgr;
    final DownloadTask task;

    MVTaskFinishedNotifier(MVDownloadMgrImpl mgr, DownloadTask task) {
        this.mgr = mgr;
        this.task = task;
    }

    @Override
    public void call() {
        ob.IDownloadObserver_OnStateChanged(task);
    }
}
