package cn.zenrevik.mod.mvdown;

import java.io.File;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IMVDownloadMgrObserver;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.mod.list.MusicListInner;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.downloader.DownCacheMgr;

/**
 * MVDownloadMgrImpl's delegate for the service's reports of the running MV download (on the main
 * thread). A finished MV leaves the tasks for the downloaded MVs; either way the next waiting task
 * starts.
 */
class MVDownloadDelegate implements DownloadDelegate {
    final MVDownloadMgrImpl mgr;

    MVDownloadDelegate(MVDownloadMgrImpl mgr) {
        this.mgr = mgr;
    }

    /** The running task, when the report is its own. */
    private static DownloadTask taskOf(int id) {
        DownloadTask task = MVDownloadMgrImpl.currentTask;
        return task != null && task.downloadId == id ? task : null;
    }

    @Override
    public void DownloadDelegate_Start(int id, String url, String tempPath, int totalLen,
            int downloaded, int offset, DataSrc src) {
        DownloadTask task = taskOf(id);
        if (task != null) {
            task.music.fileSize = totalLen;
            task.music.downSize = downloaded;
            task.music.downloadUrl = url;
        }
    }

    @Override
    public void DownloadDelegate_Progress(int id, int totalLen, int current, float progress) {
        final DownloadTask task = taskOf(id);
        if (task == null) {
            return;
        }
        task.progress = progress;
        task.music.fileSize = totalLen;
        task.music.downSize = current;
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVDOWNLOAD,
                new MessageManager.Caller<IMVDownloadMgrObserver>() {
                    @Override
                    public void call() {
                        ob.IDownloadObserver_OnProgressChanged(task);
                    }
                });
        ModMgr.getNotificationMgr().throttleDownloadUpdate(task);
    }

    @Override
    public void DownloadDelegate_Finish(int id, ErrorCode errCode, String path, Music music) {
        DownloadTask task = taskOf(id);
        if (task == null) {
            return;
        }
        mgr.runningCount -= 1;
        MVDownloadMgrImpl.currentTask = null;
        if (errCode == ErrorCode.SUCCESS) {
            finishTask(mgr, task, path);
            // the temp file has the final file's name in the cache directory
            DownCacheMgr.deleteTempFile(DirUtils.getDirectory(7) + new File(path).getName());
        } else {
            task.state = DownloadState.Failed;
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVDOWNLOAD,
                    new MVTaskStateNotifier(mgr, task));
            ModMgr.getNotificationMgr().showDownloadFailedNotification(task);
        }
        mgr.startNextTask();
    }

    /**
     * Moves the task's MV, whose file is at path, from the tasks to the downloaded MVs (replacing
     * a downloaded copy of another quality) and tells it.
     */
    static void finishTask(MVDownloadMgrImpl mgr, DownloadTask task, String path) {
        Music music = task.music;
        music.filePath = path;
        music.fileSize = KwFileUtils.getFileSize(path);
        music.downSize = music.fileSize;
        task.progress = 1.0F;
        task.state = DownloadState.Finished;
        mgr.downloadTasks.remove(task);
        int index = mgr.downloadMusicList.indexOfId(music.rid);
        if (index > -1) {
            ((MusicListInner) mgr.downloadMusicList).removeAt(index);
        }
        mgr.dbHelper.deleteMusic(music.rid, music.mvQuality);
        int cached = mgr.cachedMvList.indexOfId(music.rid);
        if (cached > -1) {
            Music old = ((MusicListInner) mgr.cachedMvList).removeAt(cached);
            mgr.dbHelper.deleteMusic(old.rid, old.mvQuality);
            if (!path.equals(old.filePath)) {
                KwFileUtils.deleteFile(old.filePath);
            }
        }
        ((MusicListInner) mgr.cachedMvList).add(music);
        mgr.dbHelper.insertCachedMusic(music);
        mgr.notifyTaskFinished(task);
        mgr.notifyListChanged();
    }
}
