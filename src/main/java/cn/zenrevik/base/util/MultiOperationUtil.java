package cn.zenrevik.base.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeated taps: an operation is allowed again only 500 ms after the last allowed one
 * under the same key.
 */
public class MultiOperationUtil {
    private static final long INTERVAL = 500;
    private static final String CLICK_KEY = "click";
    private static final Map<String, Long> lastTimes = new HashMap<String, Long>();

    public static synchronized boolean CanExcute(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastTimes.get(key);
        if (last != null && now - last < INTERVAL) {
            return false;
        }
        lastTimes.put(key, now);
        return true;
    }

    /** The same check for page jumps, which share one key. */
    public static boolean isCanToClick() {
        return CanExcute(CLICK_KEY);
    }
}
