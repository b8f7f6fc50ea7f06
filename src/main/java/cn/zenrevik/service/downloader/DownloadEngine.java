package cn.zenrevik.service.downloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.http.HttpNotify;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.SDCardUtils;
import cn.zenrevik.service.DownloadDelegate.DataSrc;
import cn.zenrevik.service.DownloadDelegate.ErrorCode;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.service.DownloadTask;
import cn.zenrevik.service.downloader.strategies.DownMVStrategy;
import cn.zenrevik.service.downloader.strategies.DownloadMusicStrategy;
import cn.zenrevik.service.downloader.strategies.IStrategy;
import cn.zenrevik.service.downloader.strategies.MusicStrategyBase;
import cn.zenrevik.service.downloader.strategies.PlayMusicStrategy;

/**
 * Runs DownloadProxy's tasks. A song task takes the song from the disk when it is there in the
 * quality (DownCacheMgr.getCachedFile); else it asks the song-URL service for the rid and quality
 * (SongUrlResult), downloads the file into the temp file its strategy names, resuming a part
 * already there with a Range request, and lets the strategy put it in its place. A play or
 * prefetch task reports Start once it knows what to play. A group task downloads its URL to
 * "&lt;path&gt;.dat" and moves it to the path.
 * <p>
 * Everything here runs on the proxy's thread; the transfers run in HttpSession's pool and their
 * callbacks are brought back to that thread.
 */
public class DownloadEngine implements DownloadProxy.Engine {
    private static final String TAG = "DownloadEngine";
    private static final int URL_TIMEOUT = 10000;
    private static final int DOWNLOAD_TIMEOUT = 20000;

    /** The engine's side of a task. */
    private static class Job {
        final DownloadTask task;
        volatile HttpSession session;
        IStrategy strategy;
        FinalDownloadTask finalTask;
        ErrorCode error = ErrorCode.SUCCESS;
        long startTime;
        int startDone;
        int reportedPercent = -1;

        Job(DownloadTask task) {
            this.task = task;
        }
    }

    private final Map<Integer, Job> jobs = new HashMap<Integer, Job>();

    @Override
    public boolean isCached(Music music, Quality quality) {
        return DownCacheMgr.getCachedFile(music.rid, quality) != null;
    }

    @Override
    public void start(DownloadTask task) {
        Job job = new Job(task);
        synchronized (jobs) {
            jobs.put(task.id, job);
        }
        if (task.group != null) {
            task.tempPath = task.path + ".dat";
            File temp = DownCacheMgr.getTempFile(task.tempPath);
            int from = temp == null ? 0 : DownCacheMgr.getDownloadedSize(temp);
            if (from > 0 && from == DownCacheMgr.getTotalSize(task.tempPath)) {
                finishGroup(job);
            } else {
                download(job, from);
            }
        } else {
            startSong(job);
        }
    }

    @Override
    public void stop(DownloadTask task, boolean deleteFile) {
        Job job;
        synchronized (jobs) {
            job = jobs.remove(task.id);
        }
        if (job != null && job.session != null) {
            job.session.cancel();
        }
        if (deleteFile && task.tempPath != null && !isInUse(task.tempPath)) {
            DownCacheMgr.deleteTempFile(task.tempPath);
        }
    }

    /** Whether a running task (of the same song and bitrate) still writes the temp file. */
    private boolean isInUse(String tempPath) {
        synchronized (jobs) {
            for (Job other : jobs.values()) {
                if (tempPath.equals(other.task.tempPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static IStrategy strategyOf(DownType type) {
        switch (type) {
            case PLAY:
                return new PlayMusicStrategy();
            case DOWNMUSIC:
                return new DownloadMusicStrategy();
            case DOWNMV:
                return new DownMVStrategy();
            default:
                return new MusicStrategyBase();
        }
    }

    /** Runs r on the proxy's thread unless the task was removed meanwhile. */
    private static void onThread(final Job job, final Runnable r) {
        job.task.ownHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!job.task.canceled) {
                    r.run();
                }
            }
        });
    }

    // ---- song tasks ----

    private void startSong(final Job job) {
        DownloadTask task = job.task;
        if (!SDCardUtils.isAvaliable()) {
            finish(job, ErrorCode.NO_SDCARD, null);
            return;
        }
        job.strategy = strategyOf(task.type);
        FinalDownloadTask ft = new FinalDownloadTask();
        ft.music = task.music;
        ft.quality = task.quality;
        job.finalTask = ft;
        String cached = task.type == DownType.DOWNMV ? null
                : DownCacheMgr.getCachedFile(task.music.rid, task.quality);
        if (cached != null) {
            ft.srcPath = cached;
            ft.bitrate = DownCacheMgr.getCachedBitrate(task.music.rid, cached);
            ft.format = DownCacheMgr.getFormat(cached);
            int size = (int) KwFileUtils.getFileSize(cached);
            task.total = size;
            task.done = size;
            if (isPlayType(task)) {
                report(job, Report.START, cached, cached, 0, DataSrc.LOCAL_FULL);
            }
            saveFile(job);
            return;
        }
        if (NetworkStateUtil.isOnlyWifiConnect()) {
            finish(job, ErrorCode.ONLYWIFI, null);
            return;
        }
        job.session = new HttpSession(URL_TIMEOUT);
        job.session.asyncGet(SongUrlResult.buildRequestUrl(task.music.rid, task.quality), new HttpNotify() {
            @Override
            public void IHttpNotifyFailed(HttpSession s, HttpResult result) {
                onThread(job, new Runnable() {
                    @Override
                    public void run() {
                        finish(job, netError(), null);
                    }
                });
            }

            @Override
            public void IHttpNotifyFinish(HttpSession s, final HttpResult result) {
                onThread(job, new Runnable() {
                    @Override
                    public void run() {
                        onSongUrl(job, SongUrlResult.parse(result.getDataString()));
                    }
                });
            }
        });
    }

    private void onSongUrl(Job job, SongUrlResult url) {
        DownloadTask task = job.task;
        if (url == null) {
            finish(job, ErrorCode.ANTISTEALING_FAILED, null);
            return;
        }
        FinalDownloadTask ft = job.finalTask;
        ft.urlResult = url;
        ft.bitrate = url.bitrate;
        ft.format = url.format;
        task.url = url.url;
        task.tempPath = job.strategy.getFilePath(ft);
        if (DownCacheMgr.getTotalSize(task.tempPath) != url.size) {
            // not a part of this file: start over
            DownCacheMgr.deleteTempFile(task.tempPath);
        }
        int done = (int) KwFileUtils.getFileSize(task.tempPath);
        if (!hasSpaceFor(task.tempPath, url.size - done)) {
            finish(job, ErrorCode.NOSPACE, null);
            return;
        }
        DownCacheMgr.setTotalSize(task.tempPath, url.size);
        task.total = url.size;
        task.done = done;
        if (isPlayType(task)) {
            report(job, Report.START, url.url, task.tempPath, done,
                    done > 0 ? DataSrc.LOCAL_PART : DataSrc.NET);
        }
        if (done == url.size) {
            saveFile(job);
        } else {
            download(job, done);
        }
    }

    private static boolean isPlayType(DownloadTask task) {
        return task.type == DownType.PLAY || task.type == DownType.PREFETCH;
    }

    /**
     * Puts the downloaded (or found) file in its place through the strategy. Tasks of one song in
     * one bitrate share the temp file: when another of them saved it first, the file it saved is
     * the source.
     */
    private void saveFile(Job job) {
        FinalDownloadTask ft = job.finalTask;
        if (ft.srcPath == null) {
            ft.srcPath = job.task.tempPath;
            long rid = job.task.music.rid;
            String saved = DownCacheMgr.getTempFile(ft.srcPath) != null ? null
                    : DownCacheMgr.getCachedFile(rid, job.task.quality);
            if (saved != null && DownCacheMgr.getCachedBitrate(rid, saved) == ft.bitrate) {
                ft.srcPath = saved;
            }
        }
        ft.dstPath = job.strategy.getCachePath(ft);
        if (!job.strategy.prepareFile(ft)) {
            finish(job, ErrorCode.IO_ERROR, null);
            return;
        }
        if (DownCacheMgr.isTempFile(ft.srcPath) && !ft.srcPath.equals(ft.dstPath)) {
            DownCacheMgr.deleteTempFile(ft.srcPath);
        }
        job.task.path = ft.dstPath;
        finish(job, ErrorCode.SUCCESS, ft.dstPath);
    }

    // ---- transfers ----

    private void download(final Job job, int from) {
        final DownloadTask task = job.task;
        job.session = new HttpSession(DOWNLOAD_TIMEOUT);
        job.startTime = System.currentTimeMillis();
        job.startDone = from;
        job.session.asyncDownload(task.url, from, task.tempPath, new HttpNotify() {
            @Override
            public void IHttpNotifyStart(HttpSession s, final int totalLen, HttpResult result) {
                onThread(job, new Runnable() {
                    @Override
                    public void run() {
                        if (totalLen > 0 && totalLen != task.total) {
                            task.total = totalLen;
                            DownCacheMgr.setTotalSize(task.tempPath, totalLen);
                        }
                    }
                });
            }

            @Override
            public void IHttpNotifyProgress(HttpSession s, int totalLen, final int curLen, byte[] data, int blockLen) {
                onThread(job, new Runnable() {
                    @Override
                    public void run() {
                        onProgress(job, curLen);
                    }
                });
            }

            @Override
            public void IHttpNotifyFailed(HttpSession s, HttpResult result) {
                onThread(job, new Runnable() {
                    @Override
                    public void run() {
                        finish(job, netError(), null);
                    }
                });
            }

            @Override
            public void IHttpNotifyFinish(HttpSession s, HttpResult result) {
                onThread(job, new Runnable() {
                    @Override
                    public void run() {
                        if (task.group != null) {
                            finishGroup(job);
                        } else {
                            saveFile(job);
                        }
                    }
                });
            }
        });
    }

    private void onProgress(Job job, int current) {
        DownloadTask task = job.task;
        task.done = current;
        // one report a percent, and the last one
        int percent = task.total > 0 ? (int) (100L * current / task.total) : 0;
        if (percent == job.reportedPercent && current != task.total) {
            return;
        }
        job.reportedPercent = percent;
        report(job, Report.PROGRESS, null, null, 0, null);
    }

    private void finishGroup(Job job) {
        DownloadTask task = job.task;
        if (DownCacheMgr.saveDownloadedFile(task.tempPath, task.path)) {
            finish(job, ErrorCode.SUCCESS, task.path);
        } else {
            finish(job, ErrorCode.IO_ERROR, null);
        }
    }

    private static ErrorCode netError() {
        return NetworkStateUtil.isAvaliable() ? ErrorCode.NET_ERROR : ErrorCode.NO_NET;
    }

    private static boolean hasSpaceFor(String path, long bytes) {
        File dir = new File(path).getParentFile();
        dir.mkdirs();
        return dir.getUsableSpace() > bytes;
    }

    private void finish(Job job, ErrorCode code, String path) {
        synchronized (jobs) {
            jobs.remove(job.task.id);
        }
        job.task.proxy.taskFinished(job.task);
        job.error = code;
        if (code != ErrorCode.SUCCESS) {
            LogMgr.i(TAG, "task " + job.task.id + " failed: " + code);
        }
        report(job, Report.FINISH, null, path, 0, null);
    }

    // ---- reports ----

    private enum Report {
        START, PROGRESS, FINISH
    }

    /**
     * Hands one report to the task's delegate or listener on its reply handler, with the task's
     * lengths as they are now.
     */
    private static void report(Job job, final Report kind, final String url, final String path,
            final int offset, final DataSrc src) {
        final DownloadTask task = job.task;
        final ErrorCode error = job.error;
        final int total = task.total;
        final int current = task.done;
        long elapsed = System.currentTimeMillis() - job.startTime;
        final long speed = job.startTime > 0 && elapsed > 0 ? (current - job.startDone) * 1000L / elapsed : 0;
        task.replyHandler.post(new Runnable() {
            @Override
            public void run() {
                if (task.canceled) {
                    return;
                }
                if (task.delegate != null) {
                    if (kind == Report.START) {
                        task.delegate.DownloadDelegate_Start(task.id, url, path, total, current, offset, src);
                    } else if (kind == Report.PROGRESS) {
                        task.delegate.DownloadDelegate_Progress(task.id, total, current,
                                total > 0 ? (float) current / total : 0f);
                    } else {
                        task.delegate.DownloadDelegate_Finish(task.id, error, path, task.music);
                    }
                } else if (task.listener != null) {
                    if (kind == Report.PROGRESS) {
                        task.listener.onDownloadProgress(task, current, total, speed);
                    } else if (kind == Report.FINISH && error == ErrorCode.SUCCESS) {
                        task.listener.onDownloadComplete(task);
                    } else if (kind == Report.FINISH) {
                        task.listener.onDownloadError(task, error.ordinal(), error.name());
                    }
                }
            }
        });
    }
}
