package cn.zenrevik.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IConfigMgrObserver;
import cn.zenrevik.kwmusiccap.App;

/**
 * Persistent configuration: sections of keys, each section kept in the App's SharedPreferences
 * file "conf_" + section. Values are stored as text, so a key written as an int can be read back
 * as a long or a string and the other way round; text that does not parse as the asked type gives
 * the default. A set call with notify true tells every IConfigMgrObserver attached under
 * MessageID.OBSERVER_CONF, through MessageManager.asyncNotify, which section and key changed.
 */
public class ConfMgr {

    private static SharedPreferences prefs(String section) {
        return App.getInstance().getSharedPreferences("conf_" + section, Context.MODE_PRIVATE);
    }

    private static String read(String section, String key) {
        return prefs(section).getString(key, null);
    }

    private static void write(String section, String key, String value, boolean notify) {
        prefs(section).edit().putString(key, value).apply();
        if (notify) {
            final String sec = section;
            final String k = key;
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CONF, new MessageManager.Caller<IConfigMgrObserver>() {
                @Override
                public void call() {
                    ((IConfigMgrObserver) this.ob).IConfigMgrObserver_ItemChanged(sec, k);
                }
            });
        }
    }

    public static String getStringValue(String section, String key, String def) {
        String v = read(section, key);
        return v == null ? def : v;
    }

    public static int getIntValue(String section, String key, int def) {
        String v = read(section, key);
        if (v != null) {
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
            }
        }
        return def;
    }

    public static long getLongValue(String section, String key, long def) {
        String v = read(section, key);
        if (v != null) {
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
            }
        }
        return def;
    }

    public static boolean getBooleanValue(String section, String key, boolean def) {
        String v = read(section, key);
        if ("true".equalsIgnoreCase(v)) {
            return true;
        } else if ("false".equalsIgnoreCase(v)) {
            return false;
        }
        return def;
    }

    public static boolean getBoolValue(String section, String key, boolean def) {
        return getBooleanValue(section, key, def);
    }

    public static int getInt(String section, String key, int def) {
        return getIntValue(section, key, def);
    }

    public static long getLong(String section, String key, long def) {
        return getLongValue(section, key, def);
    }

    public static boolean getBoolean(String section, String key, boolean def) {
        return getBooleanValue(section, key, def);
    }

    public static String get(String section, String key, String def) {
        return getStringValue(section, key, def);
    }

    public static int get(String section, String key, int def) {
        return getIntValue(section, key, def);
    }

    public static boolean get(String section, String key, boolean def) {
        return getBooleanValue(section, key, def);
    }

    public static void setStringValue(String section, String key, String value, boolean notify) {
        write(section, key, value, notify);
    }

    public static void setIntValue(String section, String key, int value, boolean notify) {
        write(section, key, String.valueOf(value), notify);
    }

    public static void setLongValue(String section, String key, long value, boolean notify) {
        write(section, key, String.valueOf(value), notify);
    }

    public static void setBooleanValue(String section, String key, boolean value, boolean notify) {
        write(section, key, String.valueOf(value), notify);
    }

    public static void setLong(String section, String key, long value) {
        setLongValue(section, key, value, false);
    }

    public static void set(String section, String key, String value, boolean notify) {
        setStringValue(section, key, value, notify);
    }

    public static void set(String section, String key, int value, boolean notify) {
        setIntValue(section, key, value, notify);
    }
}
