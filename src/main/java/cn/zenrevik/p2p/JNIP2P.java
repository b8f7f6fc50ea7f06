package cn.zenrevik.p2p;

/**
 * The p2p library's setup calls. MainService loads the library ("p2p") and calls these only when
 * it loaded.
 */
public class JNIP2P {

    public static native int init();

    public static native void enableNetwork(boolean enable);

    public static native void SetCachePath(String path);

    public static native void SetUID(long uid);

    public static native void SetInstallSource(String source);

    public static native void SetVersion(String version);
}
