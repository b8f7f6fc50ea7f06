package cn.zenrevik.base.bean;

import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.service.DownloadProxy;

/**
 * A download the user asked for (a song of the download module or an MV of the MV download
 * module): the song, the state of its download and how far it got. This is what the download
 * observers (IDownloadMgrObserver, IMVDownloadMgrObserver) are handed.
 */
public class DownloadTask {
    public Music music;
    public DownloadState state = DownloadState.Waiting;
    /** From 0 to 1. */
    public float progress;
    public DownloadProxy.Quality quality = DownloadProxy.Quality.Q_AUTO;
    /** The service's task id (DownloadProxy.addTask) while it downloads, else -1. */
    public int downloadId = -1;
    /** Who asked for it (MVs: 100 = an outside app, told by broadcastAction). */
    public int fromType;
    /** The broadcast that tells the outside app of the MV's state; null for none. */
    public String broadcastAction;
}
