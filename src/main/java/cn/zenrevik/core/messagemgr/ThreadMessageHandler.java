package cn.zenrevik.core.messagemgr;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named thread with its own Looper. Work posted to getHandler() runs on that thread, one item
 * after another, until quit().
 */
public class ThreadMessageHandler {
    private HandlerThread thread;
    private Handler handler;

    public ThreadMessageHandler(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Null once quit() has run.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Stops the thread's Looper; work still queued is dropped.
     */
    public void quit() {
        if (thread != null) {
            thread.quit();
            thread = null;
            handler = null;
        }
    }
}
