package cn.zenrevik.service;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.messagemgr.ThreadMessageHandler;

/**
 * The service's download entry, as PlayProxy is its play entry: it numbers the tasks, keeps them
 * and runs them on its thread (the service's "download" thread) through the download engine,
 * which the service installs (setEngine). A proxy made without a thread (the service is not up)
 * takes no task: addTask gives -1.
 * <p>
 * A song task (addTask(Music, ...)) reports to its DownloadDelegate, a plain-URL task
 * (addTask(DownGroup, ...)) to its KwDownloadListener, on the handler given with it, else on the
 * proxy's thread.
 */
public class DownloadProxy {

    /**
     * Ordinals 0-4 are what Music.quality holds (0 automatic); then the MV qualities.
     */
    public enum Quality {
        Q_AUTO, Q_LOW, Q_HIGH, Q_PERFECT, Q_LOSSLESS, Q_MV_HIGH, Q_MV_LOW, Q_MV_HD, Q_MV_SD, Q_MV_BD;

        /**
         * The song quality of a bitrate in kbps: under 100 low, under 256 high, under 800
         * perfect, else lossless; 0 or less is unknown (automatic).
         */
        public static Quality fromBitrate(int bitrate) {
            if (bitrate <= 0) {
                return Q_AUTO;
            } else if (bitrate < 100) {
                return Q_LOW;
            } else if (bitrate < 256) {
                return Q_HIGH;
            } else if (bitrate < 800) {
                return Q_PERFECT;
            }
            return Q_LOSSLESS;
        }

        /** The quality of an ordinal; one out of range is automatic. */
        public static Quality fromInt(int value) {
            if (value < 0 || value >= values().length) {
                return Q_AUTO;
            }
            return values()[value];
        }
    }

    /**
     * PLAY: the song being played (played from its URL while it downloads; saved while listening
     * when that is on); PREFETCH: the next song, into the play cache; DOWNMUSIC: a song the user
     * downloads; DOWNMV: an MV.
     */
    public enum DownType {
        PLAY, PREFETCH, DOWNMUSIC, DOWNMV
    }

    /** Plain-URL downloads: AD, the audio ads. */
    public enum DownGroup {
        AD
    }

    /**
     * What runs the tasks (cn.zenrevik.service.downloader.DownloadEngine). start and stop are
     * called on the proxy's thread.
     */
    public interface Engine {
        boolean isCached(Music music, Quality quality);

        void start(DownloadTask task);

        void stop(DownloadTask task, boolean deleteFile);
    }

    private static volatile Engine engine;
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final ThreadMessageHandler threadHandler;
    private final Map<Integer, DownloadTask> tasks = new HashMap<Integer, DownloadTask>();

    public DownloadProxy(ThreadMessageHandler handler) {
        this.threadHandler = handler;
    }

    public static void setEngine(Engine downloadEngine) {
        engine = downloadEngine;
    }

    /**
     * Whether the song is on disk complete in this quality or a better one (any quality for
     * Q_AUTO).
     */
    public boolean isCached(Music music, Quality quality) {
        Engine e = engine;
        return music != null && e != null && e.isCached(music, quality);
    }

    /**
     * Starts a song task of the type; its reports go to delegate on replyHandler. Returns the task
     * id, -1 when no task can be taken.
     */
    public int addTask(Music music, DownType type, Quality quality, DownloadDelegate delegate,
            Handler replyHandler) {
        if (music == null) {
            return -1;
        }
        DownloadTask task = new DownloadTask();
        task.music = music;
        task.type = type;
        task.quality = quality == null ? Quality.Q_AUTO : quality;
        task.delegate = delegate;
        return start(task, replyHandler);
    }

    /**
     * Starts downloading url to path (resuming what an earlier try left); reports go to listener
     * on replyHandler.
     */
    public int addTask(DownGroup group, String url, String path, KwDownloadListener listener,
            Handler replyHandler) {
        if (url == null || path == null) {
            return -1;
        }
        DownloadTask task = new DownloadTask();
        task.group = group;
        task.url = url;
        task.path = path;
        task.listener = listener;
        return start(task, replyHandler);
    }

    /**
     * Stops a task: it reports nothing more. deleteFile also deletes what it has downloaded so
     * far (else a later task of the same file resumes it).
     */
    public void removeTask(int id, final boolean deleteFile) {
        final DownloadTask task;
        synchronized (tasks) {
            task = tasks.remove(id);
        }
        if (task == null) {
            return;
        }
        task.canceled = true;
        task.ownHandler.post(new Runnable() {
            @Override
            public void run() {
                task.engine.stop(task, deleteFile);
            }
        });
    }

    /** Called by the engine when a task has reported its end. */
    public void taskFinished(DownloadTask task) {
        synchronized (tasks) {
            tasks.remove(task.id);
        }
    }

    private int start(final DownloadTask task, Handler replyHandler) {
        Handler own = threadHandler == null ? null : threadHandler.getHandler();
        Engine e = engine;
        if (own == null || e == null) {
            return -1;
        }
        task.id = nextId.getAndIncrement();
        task.proxy = this;
        task.engine = e;
        task.ownHandler = own;
        task.replyHandler = replyHandler != null ? replyHandler : own;
        synchronized (tasks) {
            tasks.put(task.id, task);
        }
        own.post(new Runnable() {
            @Override
            public void run() {
                if (!task.canceled) {
                    task.engine.start(task);
                }
            }
        });
        return task.id;
    }
}
