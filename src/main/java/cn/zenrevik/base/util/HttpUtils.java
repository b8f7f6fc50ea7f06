package cn.zenrevik.base.util;

import cn.zenrevik.base.http.HttpSession;

/**
 * The usage report ("dosoy"): one GET telling the log server that the app is in front (true) or has left
 * the front (false); the answer is not read.
 */
public class HttpUtils {

    private static final String DOSOY_URL = "http://log.music.example/dosoy?";
    private static final long TIMEOUT = 10000L;

    public static void dosoyRequest(boolean foreground) {
        String url = DOSOY_URL + "act=" + (foreground ? "show" : "hide")
                + "&ver=" + DeviceUtils.VERSION_NAME
                + "&src=" + DeviceUtils.INSTALL_SOURCE
                + "&cid=" + DeviceUtils.getDeviceId();
        new HttpSession(TIMEOUT).asyncGet(url, null);
    }
}
