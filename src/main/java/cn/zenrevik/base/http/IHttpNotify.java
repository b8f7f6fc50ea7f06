package cn.zenrevik.base.http;

/**
 * Callbacks of an asynchronous HttpSession request; they arrive on the main thread, in the order start,
 * progress..., then finish or failed.
 */
public interface IHttpNotify {

    void IHttpNotifyFailed(HttpSession session, HttpResult result);

    void IHttpNotifyFinish(HttpSession session, HttpResult result);

    /**
     * @param totalLen  the whole length, -1 when the server gives none
     * @param curLen    bytes had so far (for a resumed download, counted from the file's start)
     * @param data      the block just read
     * @param blockLen  its length
     */
    void IHttpNotifyProgress(HttpSession session, int totalLen, int curLen, byte[] data, int blockLen);

    void IHttpNotifyStart(HttpSession session, int totalLen, HttpResult result);
}
