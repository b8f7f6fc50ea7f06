package cn.zenrevik.mod.push;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The push client's log: log() lines go to logcat and, once init() ran, to push.log in the push
 * directory; debug() lines to logcat only.
 */
public class PushLog {

    private static final long MAX_SIZE = 256 * 1024;
    private static String logPath;

    /** Starts the log file (a file past 256 KB is started afresh). */
    public static synchronized void init() {
        String dir = PushServiceUtils.getCacheDir();
        if (dir == null) {
            return;
        }
        new java.io.File(dir).mkdirs();
        java.io.File file = new java.io.File(dir, "push.log");
        if (file.length() > MAX_SIZE) {
            file.delete();
        }
        logPath = file.getAbsolutePath();
    }

    public static synchronized void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        if (logPath == null) {
            return;
        }
        FileWriter w = null;
        try {
            w = new FileWriter(logPath, true);
            w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // The line stays in logcat only.
        } finally {
            if (w != null) {
                try {
                    w.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
