package cn.zenrevik.mod.mvdown;

import android.net.Uri;

import java.util.List;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;

/**
 * The MV downloads (ModMgr.getMVDownloadMgr()): the tasks under way and the downloaded MVs (files
 * in DirUtils 21, "&lt;id&gt;_&lt;quality&gt;.mp4"), both kept in the MV cache database. The
 * quality strings are MVAntistealing.Quality's names, "MP4" (high) and "MP4L" (low). Changes are
 * told on MessageID.OBSERVER_MVDOWNLOAD (IMVDownloadMgrObserver). Called on the main thread.
 */
public interface IMVDownloadMgr {

    void init();

    void release();

    /**
     * Adds the MV's download in the quality (fromType and broadcastAction: who asked, see
     * DownloadTask). 0 added (or an existing task raised to the higher quality), -1 a task in
     * the same or a higher quality exists (a paused one is resumed), -2 downloaded already in
     * the same or a higher quality, -3 no MV.
     */
    int addDownload(Music music, String quality, int fromType, String broadcastAction);

    /** Pauses the task and starts the next waiting one. */
    boolean pauseDownload(DownloadTask task);

    /** Queues a paused or failed task again. */
    void retryTask(DownloadTask task);

    boolean deleteTask(DownloadTask task);

    /** The tasks under way, in list order (the same list each time). */
    List getDownloadTasks();

    /** The downloaded MVs. */
    MusicList getCachedList();

    /** Deletes the downloaded MV of this quality (its file too). */
    boolean removeCachedMv(Music music, String quality);

    /** Whether the MV is downloaded in this quality and its file is there. */
    boolean isMvDownloaded(Music music, String quality);

    /** The downloaded file of the MV in this quality, null when there is none. */
    Uri getMvUri(Music music, String quality);
}
