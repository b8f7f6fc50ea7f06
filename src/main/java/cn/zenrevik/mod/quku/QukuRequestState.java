package cn.zenrevik.mod.quku;

/**
 * How an online request went, as OnlineTask reports it to its OnRequestListener.
 */
public enum QukuRequestState {
    /** The answer came (from the server or the cache). */
    SUCCESS,
    /** The server gave no answer or an error. */
    FAILURE,
    /** There is no network. */
    NET_UNAVAILABLE,
    /** The request has started. */
    LOADING,
    /** Only Wi-Fi may be used and the network is another one. */
    ONLY_WIFI
}
