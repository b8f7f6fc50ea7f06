package cn.zenrevik.core.observers;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.core.messagemgr.IObserverBase;

/**
 * Song download events, sent on MessageID.OBSERVER_DOWNLOAD.
 */
public interface IDownloadMgrObserver extends IObserverBase {
    void IDownloadObserver_OnStateChanged(DownloadTask task);

    void IDownloadObserver_OnProgressChanged(DownloadTask task);

    void IDownloadObserver_OnListChanged(int type);
}
