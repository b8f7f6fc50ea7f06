package cn.zenrevik.mod.push;

import android.content.Context;

import cn.zenrevik.base.util.DeviceUtils;

/**
 * Who the push client is, for its reports: device id, install source, channel, IMEI and MAC.
 */
public class AppContext {

    public static String deviceId = "";
    public static String installSource = "";
    public static String from = "";
    public static String imei = "";
    public static String mac = "";

    /** Takes the values DeviceUtils read from the device (empty where it has none). */
    public static void init(Context context) {
        deviceId = nonNull(DeviceUtils.getDeviceId());
        installSource = nonNull(DeviceUtils.INSTALL_SOURCE);
        from = nonNull(DeviceUtils.source);
        imei = nonNull(DeviceUtils.IMEI);
        mac = nonNull(DeviceUtils.MAC_ADDR);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
