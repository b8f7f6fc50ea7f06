package cn.zenrevik.base.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A repeating timer on the Looper of the thread that calls start() (the main Looper when that
 * thread has none). Every interval it calls the Listener, or the Runnable it was made with, until
 * stop(). start() on a running timer starts it over.
 */
public class KwTimer {

    public interface Listener {
        void onTimer(KwTimer timer);
    }

    private Listener listener;
    private Runnable runnable;
    private Handler handler;
    private int interval;
    private long startTime;
    private volatile boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            handler.postDelayed(this, interval);
            if (listener != null) {
                listener.onTimer(KwTimer.this);
            } else if (runnable != null) {
                runnable.run();
            }
        }
    };

    public KwTimer(Listener listener) {
        this.listener = listener;
    }

    public KwTimer(Runnable runnable) {
        this.runnable = runnable;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start(int intervalMs) {
        stop();
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        interval = intervalMs;
        startTime = SystemClock.elapsedRealtime();
        running = true;
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        running = false;
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
    }

    /** Time since the last start(). */
    public long getRunningTimeMiliseconds() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}
