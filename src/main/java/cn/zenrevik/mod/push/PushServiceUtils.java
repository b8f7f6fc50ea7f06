package cn.zenrevik.mod.push;

import android.app.Service;
import android.os.HandlerThread;

import cn.zenrevik.base.util.DirUtils;

import java.io.File;

/**
 * Runs the push client's thread for PushService: a looper thread with the PushHandler on it.
 */
public class PushServiceUtils {

    /** DirUtils id of the app's data directory; the push files go in its "push" folder. */
    private static final int DATA_DIR_ID = 10;

    private HandlerThread thread;
    private PushHandler handler;

    /** Starts the push thread (once); PushManager.attachService then starts the polling. */
    public synchronized void onServiceCreate(Service service) {
        if (thread == null) {
            thread = new HandlerThread("PushHandler");
            thread.start();
            handler = new PushHandler(thread.getLooper());
        }
    }

    /** Stops the polling and the push thread. */
    public synchronized void onServiceDestroy(Service service) {
        if (handler != null) {
            handler.cancelTimer();
            handler = null;
        }
        if (thread != null) {
            thread.quit();
            thread = null;
        }
    }

    /** Null while the push thread is not running. */
    public synchronized PushHandler getHandler() {
        return handler;
    }

    /** True when the push directory exists or could be made (the messages are kept there). */
    public boolean isStorageReady() {
        String dir = getCacheDir();
        if (dir == null) {
            return false;
        }
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    /** The push directory (no trailing separator); null while the data directory is unknown. */
    public static String getCacheDir() {
        String base = DirUtils.getDirectory(DATA_DIR_ID);
        return base == null ? null : base + "push";
    }
}
