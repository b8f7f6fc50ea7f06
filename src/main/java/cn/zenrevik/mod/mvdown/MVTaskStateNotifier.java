package cn.zenrevik.mod.mvdown;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IMVDownloadMgrObserver;

/**
 * Tells the MV download observers that a task's state changed.
 */
class MVTaskStateNotifier extends MessageManager.Caller<IMVDownloadMgrObserver> {
    final MVDownloadMgrImpl mgr;
    final DownloadTask task;

    MVTaskStateNotifier(MVDownloadMgrImpl mgr, DownloadTask task) {
        this.mgr = mgr;
        this.task = task;
    }

    @Override
    public void call() {
        ob.IDownloadObserver_OnStateChanged(task);
    }
}
