package cn.zenrevik.base.bean.quku;

/**
 * What the app knows of the servers: the server's time (ms) as the billing server last reported
 * it, 0 before any answer. Expiry checks prefer it to the car's clock.
 */
public class AppInfo {
    public static volatile long serverTime = 0;
}
