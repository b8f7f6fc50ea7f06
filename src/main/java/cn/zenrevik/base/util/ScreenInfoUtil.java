package cn.zenrevik.base.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen size as an activity sees it, taken by init.
 */
public class ScreenInfoUtil {
    private static int width;
    private static int height;

    public static void init(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    /** True when the screen taken by init is taller than it is wide. */
    public static boolean isVertical() {
        return height > width;
    }
}
