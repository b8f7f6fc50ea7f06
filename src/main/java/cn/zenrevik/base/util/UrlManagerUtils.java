package cn.zenrevik.base.util;

import cn.zenrevik.base.config.KuwoUrl;
import cn.zenrevik.kwmusiccap.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The server urls the app builds. Every built url goes through KuwoUrl.applyServerHost; the prefixes
 * below are applied where they are used (HttpSession, KSingUrlManagerUtils.createUrl).
 */
public class UrlManagerUtils {

    /** Encrypted query server: followed by the Base64 of the KuwoDES-encrypted query. */
    public static final String Host_N = "http://n.music.example/mobi.s?f=car&q=";

    /** Account servers: followed by KSingUrlManagerUtils.createUrl's encoding of the parameters. */
    public static final String AUTO_LOGIN_URL_PREFIX = "http://i.music.example/US_NEW/app/autologin?f=ar&q=";
    public static final String LOGIN_URL_PREFIX = "http://i.music.example/US_NEW/app/login?f=ar&q=";
    public static final String EXIT_LOGIN_INFO = "http://i.music.example/US_NEW/app/logout?f=ar&q=";

    private static final String USER_HOST = "http://i.music.example/US_NEW/app/";
    private static final String MOBILE_AD_URL = "http://mobilead.music.example/MobileAdServer/MobileAdConf?";
    private static final String AUDIO_AD_HOST = "http://audioad.music.example/audioad/";
    private static final String COPYRIGHT_URL = "http://copyright.music.example/check?";
    private static final String OPEN_VIP_URL = "http://car-vip.example/Car_Pay/index.html?";
    private static final String SEARCH_URL = "http://search.music.example/search?";

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** The VIP pay page. */
    public static StringBuilder buildOpenVipUrl() {
        StringBuilder sb = new StringBuilder(KuwoUrl.applyServerHost(OPEN_VIP_URL));
        sb.append("from=car&version=").append(BuildConfig.VERSION_NAME);
        return sb;
    }

    /** Ad configuration; ends with "?" so that parameters follow directly. */
    public static String getMobileAdUrl() {
        return KuwoUrl.applyServerHost(MOBILE_AD_URL);
    }

    /** The audio ad for one song at a quality. */
    public static String getAudioAdInfo(String rid, int quality) {
        return KuwoUrl.applyServerHost(AUDIO_AD_HOST + "info?rid=" + encode(rid) + "&quality=" + quality);
    }

    /** The audio-ad ids of several songs; ids are joined by ";". */
    public static String getAudioADRequest(String ids) {
        return KuwoUrl.applyServerHost(AUDIO_AD_HOST + "ids?ids=" + encode(ids));
    }

    /** Log in with a phone number and the code sent to it. */
    public static String SendPhoneLogin(String phone, String code, String token) {
        return KuwoUrl.applyServerHost(USER_HOST + "mobilelogin?phone=" + encode(phone) + "&code=" + encode(code)
                + "&token=" + encode(token));
    }

    /** Asks for a code to be sent to a phone number; type tells what the code is for (4: log in). */
    public static String sendPhoneCodeUrl(String phone, int type) {
        return KuwoUrl.applyServerHost(USER_HOST + "mobilecode?phone=" + encode(phone) + "&type=" + type);
    }

    /** The parameters of a logout, to be encoded after EXIT_LOGIN_INFO. */
    public static String ExitLoginUrl(String uid, String sid) {
        return "uid=" + encode(uid) + "&sid=" + encode(sid);
    }

    /** The copyright licence check; a body starting "RESULT=0" refuses. */
    public static String getCheckCopyrightRequest() {
        return KuwoUrl.applyServerHost(COPYRIGHT_URL + "version=" + BuildConfig.VERSION_NAME);
    }

    /**
     * A search for a keyword.
     *
     * @param ft   what is searched: "music", "artist", "album", "mv" or "playlist"
     * @param page page number from 0
     * @param size items per page
     */
    public static String getSearchUrl(String key, String ft, int page, int size) {
        return KuwoUrl.applyServerHost(SEARCH_URL + "ft=" + ft + "&key=" + encode(key) + "&pn=" + page + "&rn=" + size);
    }
}
