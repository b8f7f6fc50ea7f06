package cn.zenrevik.base.config;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fixed server urls, and the one setting that points every server at another machine: ConfMgr section
 * "appconfig", key "server_host", value "host:port". When it is empty the hosts the code names are used.
 */
public class KuwoUrl {

    public static final String SERVER_HOST_SECTION = "appconfig";
    public static final String SERVER_HOST_KEY = "server_host";

    private static final Pattern SCHEME_AND_HOST = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*");

    public enum UrlDef {
        HIDEAD_URL("http://mobilead.music.example/EcomResourceServer/hideAd.do?");

        private final String url;

        UrlDef(String url) {
            this.url = url;
        }

        public String getUrl() {
            return applyServerHost(url);
        }
    }

    private static String getServerHost() {
        return ConfMgr.getStringValue(SERVER_HOST_SECTION, SERVER_HOST_KEY, "");
    }

    /**
     * "http://a.example:81/x?y" gives "http://host:port/x?y" when the setting is "host:port"; unchanged otherwise.
     */
    public static String applyServerHost(String url) {
        String host = getServerHost();
        if (url == null || TextUtils.isEmpty(host)) {
            return url;
        }
        return SCHEME_AND_HOST.matcher(url).replaceFirst(Matcher.quoteReplacement("http://" + host));
    }

    /**
     * The host part of the setting for a socket, or the given host when the setting is empty.
     */
    public static String applySocketHost(String host) {
        String server = getServerHost();
        if (TextUtils.isEmpty(server)) {
            return host;
        }
        int colon = server.lastIndexOf(':');
        return colon < 0 ? server : server.substring(0, colon);
    }

    /**
     * The port part of the setting for a socket, or the given port when the setting has none.
     */
    public static int applySocketPort(int port) {
        String server = getServerHost();
        int colon = server == null ? -1 : server.lastIndexOf(':');
        if (colon < 0) {
            return port;
        }
        try {
            return Integer.parseInt(server.substring(colon + 1));
        } catch (NumberFormatException e) {
            return port;
        }
    }
}
