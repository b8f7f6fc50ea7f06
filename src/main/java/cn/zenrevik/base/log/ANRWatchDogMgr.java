package cn.zenrevik.base.log;

import android.os.Handler;
import android.os.Looper;

/**
 * A watchdog for a blocked main thread: while started, a thread posts a tick to the main looper every
 * INTERVAL ms; a tick that hasn't run by the next round means the main thread hung for that long, and
 * its stack is logged (tag "ANRWatchDog").
 */
public class ANRWatchDogMgr {

    private static final String TAG = "ANRWatchDog";
    private static final long INTERVAL = 5000;

    private static Thread watchDog;

    public static synchronized boolean isStarted() {
        return watchDog != null;
    }

    public static synchronized void start() {
        if (watchDog != null) {
            return;
        }
        watchDog = new Thread(new Runnable() {
            private volatile boolean ticked;

            @Override
            public void run() {
                Handler main = new Handler(Looper.getMainLooper());
                Runnable tick = new Runnable() {
                    @Override
                    public void run() {
                        ticked = true;
                    }
                };
                while (!Thread.currentThread().isInterrupted()) {
                    ticked = false;
                    main.post(tick);
                    try {
                        Thread.sleep(INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (!ticked) {
                        StringBuilder sb = new StringBuilder("main thread blocked for ").append(INTERVAL).append(" ms at:");
                        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
                            sb.append("\n    ").append(element);
                        }
                        LogMgr.e(TAG, sb.toString());
                    }
                }
            }
        }, TAG);
        watchDog.setDaemon(true);
        watchDog.start();
    }

    public static synchronized void stop() {
        if (watchDog != null) {
            watchDog.interrupt();
            watchDog = null;
        }
    }
}
