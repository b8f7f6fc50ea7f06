package cn.zenrevik.base.util;

/**
 * What the app knows of where it runs: the client's IP address, sent with ad requests and logs.
 */
public class CopyrightInfo {

    /** The device's IPv4 address on its network; null until init() found one. */
    public static volatile String CLIENT_IP;

    /** Looks the address up (on a network thread). */
    public static void init() {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                String ip = NetworkStateUtil.getLocalIP();
                if (ip != null) {
                    CLIENT_IP = ip;
                }
            }
        });
    }
}
