package cn.zenrevik.mod.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IDownloadMgrObserver;
import cn.zenrevik.core.observers.ext.ListObserver;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.MainService;

/**
 * The song download module. Its tasks run one at a time (a task started with startTask(task, true)
 * runs at once besides) through the service's DownloadProxy as DOWNMUSIC tasks, whose strategy
 * puts the finished file into the download folder (DirUtils 2). A finished song leaves
 * "download.unfinish" and goes into "download.finish"; the tasks of "download.unfinish" come back
 * paused at the next start.
 */
public class DownloadMgrImpl implements IDownloadMgr {
    private static final String TAG = "DownloadMgrImpl";
    private static final int MAX_RUNNING = 1;

    private final ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private Handler handler;
    private boolean restored = false;

    private final ListObserver listObserver = new ListObserver() {
        @Override
        public void IListObserver_initComplete() {
            restoreTasks();
        }
    };

    @Override
    public void init() {
        handler = new Handler(Looper.getMainLooper());
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listObserver);
        if (ModMgr.getListMgr().isReady()) {
            restoreTasks();
        }
    }

    /** The tasks an earlier run left, paused. */
    private void restoreTasks() {
        MusicList unfinished = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD_UNFINISHED.getName());
        if (restored || unfinished == null) {
            return;
        }
        restored = true;
        for (Music music : unfinished.toList()) {
            if (findTask(music) == null) {
                DownloadTask task = new DownloadTask();
                task.music = music;
                task.quality = music.downQuality;
                task.state = DownloadState.Paused;
                tasks.add(task);
            }
        }
        notifyListChanged(0);
    }

    @Override
    public int addTask(Music music, DownloadProxy.Quality quality, boolean autoStart) {
        if (music == null) {
            return -1;
        }
        if (isDownloaded(music)) {
            return -2;
        }
        if (findTask(music) != null) {
            return -1;
        }
        DownloadTask task = new DownloadTask();
        // the strategy writes the file's place into the song: a copy of its own
        task.music = music.copy();
        task.quality = quality == null ? DownloadProxy.Quality.Q_AUTO : quality;
        task.music.downQuality = task.quality;
        task.state = autoStart ? DownloadState.Waiting : DownloadState.Paused;
        tasks.add(task);
        ModMgr.getListMgr().insertMusic2(ListType.LIST_DOWNLOAD_UNFINISHED.getName(), task.music);
        notifyListChanged(1);
        notifyStateChanged(task);
        startNextTask();
        return 0;
    }

    /** In "download.finish" with its file on disk. */
    private boolean isDownloaded(Music music) {
        MusicList finished = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD_FINISHED.getName());
        if (finished == null) {
            return false;
        }
        int index = finished.indexOf(music);
        return index >= 0 && KwFileUtils.isExist(finished.get(index).filePath);
    }

    private DownloadTask findTask(Music music) {
        for (DownloadTask task : tasks) {
            if (task.music.isSameMusic(music)) {
                return task;
            }
        }
        return null;
    }

    private DownloadTask findRunning(int downloadId) {
        for (DownloadTask task : tasks) {
            if (task.downloadId == downloadId && isRunning(task)) {
                return task;
            }
        }
        return null;
    }

    private static boolean isRunning(DownloadTask task) {
        return task.state == DownloadState.Downloading || task.state == DownloadState.Preparing;
    }

    @Override
    public List<DownloadTask> getAllTasks() {
        return tasks;
    }

    @Override
    public boolean startTask(DownloadTask task, boolean now) {
        if (task == null || !tasks.contains(task)
                || (task.state != DownloadState.Paused && task.state != DownloadState.Failed)) {
            return false;
        }
        task.state = DownloadState.Waiting;
        if (now) {
            startDownload(task);
        } else {
            notifyStateChanged(task);
            startNextTask();
        }
        return true;
    }

    @Override
    public boolean pauseTask(DownloadTask task) {
        if (task == null || !tasks.contains(task)
                || (task.state != DownloadState.Waiting && !isRunning(task))) {
            return false;
        }
        boolean wasRunning = isRunning(task);
        stopDownload(task, false);
        task.state = DownloadState.Paused;
        notifyStateChanged(task);
        if (wasRunning) {
            startNextTask();
        }
        return true;
    }

    @Override
    public boolean deleteTask(DownloadTask task) {
        if (task == null || !tasks.remove(task)) {
            return false;
        }
        boolean wasRunning = isRunning(task);
        stopDownload(task, true);
        ModMgr.getListMgr().removeMusic(ListType.LIST_DOWNLOAD_UNFINISHED.getName(), task.music);
        ModMgr.getNotificationMgr().cancelDownloadNotification(task);
        notifyListChanged(2);
        if (wasRunning) {
            startNextTask();
        }
        return true;
    }

    private void stopDownload(DownloadTask task, boolean deleteFile) {
        if (isRunning(task) && task.downloadId > 0) {
            MainService.getDownloadProxy().removeTask(task.downloadId, deleteFile);
        }
        task.downloadId = -1;
    }

    /** Starts waiting tasks, in list order, while fewer than MAX_RUNNING run. */
    private void startNextTask() {
        int running = 0;
        for (DownloadTask task : tasks) {
            if (isRunning(task)) {
                running++;
            }
        }
        for (DownloadTask task : new ArrayList<DownloadTask>(tasks)) {
            if (running >= MAX_RUNNING) {
                break;
            }
            if (task.state == DownloadState.Waiting) {
                startDownload(task);
                if (isRunning(task)) {
                    running++;
                }
            }
        }
    }

    private void startDownload(DownloadTask task) {
        LogMgr.d(TAG, "start " + task.music.name);
        int id = MainService.getDownloadProxy().addTask(task.music, DownloadProxy.DownType.DOWNMUSIC,
                task.quality, delegate, handler);
        if (id < 0) {
            task.state = DownloadState.Failed;
            notifyStateChanged(task);
            ModMgr.getNotificationMgr().showDownloadFailedNotification(task);
            return;
        }
        task.downloadId = id;
        task.state = DownloadState.Downloading;
        notifyStateChanged(task);
    }

    /** The service's reports, on the main thread. */
    private final DownloadDelegate delegate = new DownloadDelegate() {
        @Override
        public void DownloadDelegate_Start(int id, String url, String tempPath, int totalLen,
                int downloaded, int offset, DataSrc src) {
            DownloadTask task = findRunning(id);
            if (task != null) {
                task.music.fileSize = totalLen;
                task.music.downSize = downloaded;
            }
        }

        @Override
        public void DownloadDelegate_Progress(int id, int totalLen, int current, float progress) {
            DownloadTask task = findRunning(id);
            if (task == null) {
                return;
            }
            task.progress = progress;
            task.music.fileSize = totalLen;
            task.music.downSize = current;
            notifyProgressChanged(task);
            ModMgr.getNotificationMgr().throttleDownloadUpdate(task);
        }

        @Override
        public void DownloadDelegate_Finish(int id, ErrorCode errCode, String path, Music music) {
            DownloadTask task = findRunning(id);
            if (task == null) {
                return;
            }
            task.downloadId = -1;
            if (errCode == ErrorCode.SUCCESS) {
                onFinished(task, path);
            } else {
                LogMgr.i(TAG, "download failed: " + errCode);
                task.state = DownloadState.Failed;
                notifyStateChanged(task);
                ModMgr.getNotificationMgr().showDownloadFailedNotification(task);
            }
            startNextTask();
        }
    };

    private void onFinished(DownloadTask task, String path) {
        Music music = task.music;
        music.filePath = path;
        music.downloadQuality = task.quality;
        task.progress = 1f;
        task.state = DownloadState.Finished;
        tasks.remove(task);
        String finishedName = ListType.LIST_DOWNLOAD_FINISHED.getName();
        ModMgr.getListMgr().removeMusic(ListType.LIST_DOWNLOAD_UNFINISHED.getName(), music);
        // a song downloaded again (its file was gone) replaces its old entry
        ModMgr.getListMgr().removeMusic(finishedName, music);
        ModMgr.getListMgr().insertMusicAt(finishedName, music, 0);
        ModMgr.getNotificationMgr().cancelDownloadNotification(task);
        notifyStateChanged(task);
        notifyListChanged(3);
    }

    private void notifyStateChanged(final DownloadTask task) {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_DOWNLOAD,
                new MessageManager.Caller<IDownloadMgrObserver>() {
                    @Override
                    public void call() {
                        ob.IDownloadObserver_OnStateChanged(task);
                    }
                });
    }

    private void notifyProgressChanged(final DownloadTask task) {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_DOWNLOAD,
                new MessageManager.Caller<IDownloadMgrObserver>() {
                    @Override
                    public void call() {
                        ob.IDownloadObserver_OnProgressChanged(task);
                    }
                });
    }

    /** type: 0 tasks restored, 1 added, 2 deleted, 3 finished. */
    private void notifyListChanged(final int type) {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_DOWNLOAD,
                new MessageManager.Caller<IDownloadMgrObserver>() {
                    @Override
                    public void call() {
                        ob.IDownloadObserver_OnListChanged(type);
                    }
                });
    }
}
