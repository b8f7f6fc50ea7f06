package cn.zenrevik.mod.quku;

/**
 * Answer of an OnlineTask, on the main thread. data is the raw answer on SUCCESS (null otherwise); url is
 * the request's url, the key the answer is cached under.
 */
public interface OnRequestListener {
    void onRequest(QukuRequestState state, byte[] data, OnlineType type, String url);
}
