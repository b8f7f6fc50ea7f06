/*
 * Turns raw values from KwSettingMgr into bounded settings, mapping out-of-range numbers to a
 * fixed fallback. It also caches two download limits read by reflection from BuildConfig.
 */
package cn.zenrevik.mod.settings;

import cn.zenrevik.kwmusiccap.BuildConfig;

public class SettingsDefualtValueUtls {
    private static long limitDownloadCache = -1L;
    private static long limitMVDownloadCache = -1L;

    /**
     * Values of 10 or more are cut to their last digit: 12 becomes 2, while 13 becomes 3, which is
     * out of range and gives 0. Negatives such as -100 also give 0.
     */
    public static int getListenMode() {
        int settingValue = KwSettingMgr.getInstance().getInt("setting_listen", 0);
        if (settingValue >= 10) {
            settingValue %= 10;
        }
        if (settingValue < 0 || settingValue > 2) {
            return 0;
        }
        return settingValue;
    }

    public static int getDownloadMode() {
        int settingValue = KwSettingMgr.getInstance().getInt("setting_download", 0);
        if (settingValue >= 10) {
            settingValue %= 10;
        }
        if (settingValue < 0 || settingValue > 4) {
            return 0;
        }
        return settingValue;
    }

    /**
     * Returns false only when the reduced value is 1, as for 1 or 11. A value of 0, a missing key,
     * or an out-of-range value such as 3 or -100 gives true.
     */
    public static boolean isDownloadWhenListen() {
        boolean result = false;
        int settingValue = KwSettingMgr.getInstance().getInt("setting_downloadWhenListen", 0);
        if (settingValue >= 10) {
            settingValue %= 10;
        }
        if (settingValue < 0 || settingValue > 1) {
            return true;
        }else if (settingValue != 0) {
            result = true;
        }
        return !result;
    }

    public static int getEffectMode() {
        int settingValue = KwSettingMgr.getInstance().getInt("setting_effect", 0);
        if (settingValue >= 10) {
            settingValue %= 10;
        }
        if (settingValue < 0 || settingValue > 3) {
            return 0;
        }
        return settingValue;
    }

    /**
     * Only 0 is replaced by 3; negative values pass through unchanged.
     */
    public static int getVerticalNumber() {
        int settingValue = KwSettingMgr.getInstance().getInt("isVerticalNumber", 3);
        if (settingValue != 0) {
            return settingValue;
        }
        return 3;
    }

    /**
     * A negative cache means BuildConfig has not been read yet, and a missing or non-long field
     * counts as 0. While the cache is 0 or below, the setting is read again on every call; once it
     * is positive it stays fixed. A negative setting makes the next call retry BuildConfig.
     */
    public static long getLimitDownload() {
        if (limitDownloadCache < 0L) {
            try {
                limitDownloadCache = (Long) BuildConfig.class.getField("isLimitDownload").get(BuildConfig.class);
            } catch (Exception e) {
                limitDownloadCache = 0L;
            }
        }
        if (limitDownloadCache <= 0L) {
            limitDownloadCache = (long) KwSettingMgr.getInstance().getInt("isLimitDownload", 0);
        }
        return limitDownloadCache;
    }

    /**
     * Unlike getLimitDownload, there is no settings fallback: the first read, or 0 on failure, is
     * kept for every later call.
     */
    public static long getLimitMVDownload() {
        if (limitMVDownloadCache < 0L) {
            try {
                limitMVDownloadCache = (Long) BuildConfig.class.getField("isLimitMVDownload").get(BuildConfig.class);
            } catch (Exception e) {
                limitMVDownloadCache = 0L;
            }
        }
        return limitMVDownloadCache;
    }

    public static int getShowExitDialog() {
        return KwSettingMgr.getInstance().getInt("showExitDialog", 0);
    }
}
