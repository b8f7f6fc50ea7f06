package cn.zenrevik.base.http;

/**
 * One-call GET with request options.
 */
public class HttpSupport {

    private static final long TIMEOUT = 20000L;

    /**
     * @param protocols request header lines such as HttpMgr.PROTOCOL_UTF8_ENCODE, may be null
     */
    public static HttpResult visitURLData(String url, String[] protocols) {
        HttpSession session = new HttpSession(TIMEOUT);
        if (protocols != null) {
            for (String protocol : protocols) {
                int colon = protocol.indexOf(':');
                if (colon > 0) {
                    session.setRequestHeader(protocol.substring(0, colon).trim(), protocol.substring(colon + 1).trim());
                }
            }
        }
        return session.get(url);
    }
}
