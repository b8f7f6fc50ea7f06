package cn.zenrevik.base.util;

import android.content.Context;

import cn.zenrevik.kwmusiccap.App;

/**
 * Named text settings of the app, kept in the App's SharedPreferences file "settings".
 */
public class SettingsUtils {

    /** Returns null when the setting was never set. */
    public static String getStringSettings(String key) {
        return App.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setStringSettings(String key, String value) {
        App.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
