package cn.zenrevik.base.util;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.ServiceLevelLogger;
import cn.zenrevik.base.log.sevicelevel.ServiceLogMgr;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The process's handler of uncaught exceptions. A crash is recorded (its stack trace, the thread,
 * whether memory had run low) in the service log's pending file, the time of the crash is kept as
 * the last running time, and the exception then goes on to the handler that was there before.
 * The record and the logs left over from earlier runs are sent at the next start
 * (initAndSendLogs). The normal-exit flag stays unset, so the next main screen also sends the
 * exit log that the crash left missing.
 */
public class KwExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "KwExceptionHandler";

    /** Set when the system reports low memory (MainService.onLowMemory); written with a crash. */
    public static boolean lowMemory = false;

    private static KwExceptionHandler installed;
    private final Thread.UncaughtExceptionHandler previous;

    private KwExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    /**
     * Installs the handler once per process and sends the logs waiting from earlier runs.
     * Runs network work: call it off the main thread.
     */
    public static void initAndSendLogs() {
        synchronized (KwExceptionHandler.class) {
            if (installed == null) {
                installed = new KwExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
                Thread.setDefaultUncaughtExceptionHandler(installed);
            }
        }
        ServiceLogMgr.sendPendingLogs();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            ServiceLogUtils.saveRunningTime(System.currentTimeMillis());
            if (DeviceUtils.isSend()) {
                StringWriter trace = new StringWriter();
                ex.printStackTrace(new PrintWriter(trace));
                String content = "THREAD:" + thread.getName() + "|LOWMEM:" + (lowMemory ? 1 : 0)
                        + "|STACK:" + trace.toString().replace('\n', ' ').replace('\t', ' ').replace("|", "/");
                ServiceLogMgr.savePendingLog(ServiceLevelLogger.formatLog("CRASH", content, 1));
            }
        } catch (Throwable e) {
            LogMgr.logException(TAG, e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
