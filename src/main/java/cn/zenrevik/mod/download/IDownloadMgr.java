package cn.zenrevik.mod.download;

import java.util.List;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.service.DownloadProxy;

/**
 * The song downloads the user asked for (ModMgr.getDownloadMgr()). The tasks not finished are kept
 * in the list "download.unfinish" (in the same order), the finished songs go into the download
 * folder and the list "download.finish". Changes are told on MessageID.OBSERVER_DOWNLOAD
 * (IDownloadMgrObserver). Called on the main thread.
 */
public interface IDownloadMgr {

    void init();

    /**
     * Adds a download of the song in the quality (Q_AUTO: the server's choice). autoStart: it
     * starts when its turn comes, else it waits paused. Returns 0 when added, -2 when the song is
     * downloaded already (its file is there), -1 when a task of the song exists.
     */
    int addTask(Music music, DownloadProxy.Quality quality, boolean autoStart);

    /** The tasks not finished, in list order (the same list each time). */
    List<DownloadTask> getAllTasks();

    /**
     * Resumes a paused or failed task: now starts it at once, else it waits for its turn.
     */
    boolean startTask(DownloadTask task, boolean now);

    /** Pauses a waiting or running task; what it has downloaded stays for the resume. */
    boolean pauseTask(DownloadTask task);

    /** Drops the task (and what it has downloaded while running); false for an unknown task. */
    boolean deleteTask(DownloadTask task);
}
