package cn.zenrevik.core.observers;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.core.messagemgr.IObserverBase;

/**
 * MV download events, sent on MessageID.OBSERVER_MVDOWNLOAD.
 */
public interface IMVDownloadMgrObserver extends IObserverBase {
    void IDownloadObserver_OnStateChanged(DownloadTask task);

    void IDownloadObserver_OnProgressChanged(DownloadTask task);

    void IDownloadObserver_OnListChanged(int type);
}
