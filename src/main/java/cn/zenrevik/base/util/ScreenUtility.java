package cn.zenrevik.base.util;

import android.util.DisplayMetrics;

import cn.zenrevik.kwmusiccap.App;

/**
 * Converts dp and sp sizes to pixels with the app's display metrics.
 */
public class ScreenUtility {

    private static DisplayMetrics metrics() {
        return App.getInstance().getResources().getDisplayMetrics();
    }

    public static int dip2px(float dip) {
        return (int) (dip * metrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }
}
