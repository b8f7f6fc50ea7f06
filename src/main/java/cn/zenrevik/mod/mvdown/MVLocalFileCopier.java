package cn.zenrevik.mod.mvdown;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.service.downloader.DownCacheMgr;

/**
 * An MV asked for whose file is on the disk already (MV local manager): the file is put in its
 * place on a worker thread and the task finishes at once; when that fails the task is queued as
 * any other.
 */
class MVLocalFileCopier implements Runnable {
    final MVDownloadMgrImpl mgr;
    final Music val$music;
    final String val$localPath;
    final DownloadTask val$task;
    final Music val$cachedMusic;

    MVLocalFileCopier(MVDownloadMgrImpl mgr, Music music, String localPath, DownloadTask task,
            Music cachedMusic) {
        this.mgr = mgr;
        val$music = music;
        val$localPath = localPath;
        val$task = task;
        val$cachedMusic = cachedMusic;
    }

    @Override
    public void run() {
        final String path = mgr.mvFilePath(val$music);
        final boolean placed = DownCacheMgr.copyFile(val$localPath, path);
        MessageManager.getInstance().asyncRun(new Runnable() {
            @Override
            public void run() {
                if (placed) {
                    MVDownloadDelegate.finishTask(mgr, val$task, path);
                } else {
                    mgr.addNewTask(val$cachedMusic, val$music, val$task);
                }
            }
        });
    }
}
