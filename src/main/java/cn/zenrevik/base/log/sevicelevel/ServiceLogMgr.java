package cn.zenrevik.base.log.sevicelevel;

import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.sevicelevel.bean.OnlineLog;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.core.messagemgr.MessageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends the service logs to the log server, one text line per log (POST, lines joined by "\n").
 * Logs go out only while DeviceUtils.isSend() (the server's CarLog share) allows it. A line that
 * can't go now (no network, no answer) waits in a pending file and goes with the next start
 * (sendPendingLogs, called by KwExceptionHandler.initAndSendLogs). writeLog keeps a local copy of
 * each line in a log file of its own.
 */
public class ServiceLogMgr {
    private static final String TAG = "ServiceLogMgr";
    private static final String LOG_URL = "http://log.music.example/servicelog";
    private static final long TIMEOUT = 10000L;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String LOCAL_LOG_FILE = "service.log";
    private static final String PENDING_FILE = "pending.log";
    /** A file grown past this size starts again empty. */
    private static final long MAX_FILE_SIZE = 512 * 1024;
    private static final Object fileLock = new Object();
    /** Logs handed over and not yet sent or kept. */
    private static final Object inFlightLock = new Object();
    private static int inFlight = 0;

    /**
     * The line is made on the main thread, after the caller's last setter, like the copy
     * fillCommonFields writes (OnlineLog's date format is not for several threads).
     */
    public static void sendLog(final OnlineLog log) {
        if (log == null || !DeviceUtils.isSend()) {
            return;
        }
        begin();
        MessageManager.getInstance().asyncRun(new Runnable() {
            @Override
            public void run() {
                String line = null;
                try {
                    line = log.toLogString();
                } finally {
                    if (line == null) {
                        end();
                    }
                }
                post(line);
            }
        });
    }

    /**
     * Sends one line made elsewhere (ServiceLevelLogger) on a network thread.
     */
    public static void sendLine(final String line) {
        if (line == null || !DeviceUtils.isSend()) {
            return;
        }
        begin();
        post(line);
    }

    /**
     * Waits (at most timeoutMs) until the logs handed over so far have been sent or kept; for the
     * app's exit. Returns false when time ran out.
     */
    public static boolean flush(long timeoutMs) {
        synchronized (inFlightLock) {
            // waited in slices, so that a wake-up by a finished log counts as its slice
            for (long left = timeoutMs; inFlight > 0; left -= 50) {
                if (left <= 0) {
                    return false;
                }
                try {
                    inFlightLock.wait(50);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void begin() {
        synchronized (inFlightLock) {
            inFlight++;
        }
    }

    private static void end() {
        synchronized (inFlightLock) {
            inFlight--;
            inFlightLock.notifyAll();
        }
    }

    private static void post(final String line) {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                try {
                    if (!post(Collections.singletonList(line))) {
                        savePendingLog(line);
                    }
                } finally {
                    end();
                }
            }
        });
    }

    /**
     * Appends "time tag content" to the local log file.
     */
    public static void writeLog(String tag, String content) {
        appendLine(LOCAL_LOG_FILE, new KwDate().toDateTimeString() + " " + tag + " " + content);
    }

    /**
     * Keeps a line for the next start (a line that failed, a crash record).
     */
    public static void savePendingLog(String line) {
        appendLine(PENDING_FILE, line);
    }

    /**
     * Sends the lines waiting in the pending file in one request; when that fails they stay for
     * the next time. Runs on the calling thread.
     */
    public static void sendPendingLogs() {
        List<String> lines;
        synchronized (fileLock) {
            File file = logFile(PENDING_FILE);
            if (file == null || !file.exists()) {
                return;
            }
            lines = readLines(file);
            file.delete();
        }
        if (lines.isEmpty()) {
            return;
        }
        if (!post(lines)) {
            for (String line : lines) {
                savePendingLog(line);
            }
        }
    }

    private static boolean post(List<String> lines) {
        if (!NetworkStateUtil.isAvaliable()) {
            return false;
        }
        StringBuilder body = new StringBuilder();
        for (String line : lines) {
            // a line break inside a log (an error text) would split it into two lines
            body.append(line.replace('\n', ' ').replace('\r', ' ')).append('\n');
        }
        boolean ok = new HttpSession(TIMEOUT).post(LOG_URL, body.toString().getBytes(UTF8)).isOk();
        if (!ok) {
            LogMgr.w(TAG, "log not sent, kept for the next start");
        }
        return ok;
    }

    private static File logFile(String name) {
        String dir = DirUtils.getDirectory(1);
        if (dir == null) {
            return null;
        }
        File logDir = new File(dir, "log");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return new File(logDir, name);
    }

    private static void appendLine(String name, String line) {
        synchronized (fileLock) {
            File file = logFile(name);
            if (file == null) {
                return;
            }
            if (file.length() > MAX_FILE_SIZE) {
                file.delete();
            }
            Writer out = null;
            try {
                out = new OutputStreamWriter(new FileOutputStream(file, true), UTF8);
                out.write(line.replace('\n', ' ').replace('\r', ' '));
                out.write('\n');
            } catch (Exception e) {
                LogMgr.logException(TAG, e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        // nothing more to do
                    }
                }
            }
        }
    }

    private static List<String> readLines(File file) {
        List<String> lines = new ArrayList<String>();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        } catch (Exception e) {
            LogMgr.logException(TAG, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // nothing more to do
                }
            }
        }
        return lines;
    }
}
