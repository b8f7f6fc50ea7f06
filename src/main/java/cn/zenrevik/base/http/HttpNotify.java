package cn.zenrevik.base.http;

/**
 * IHttpNotify with empty callbacks: override the ones you need.
 */
public class HttpNotify implements IHttpNotify {

    @Override
    public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
    }

    @Override
    public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
    }

    @Override
    public void IHttpNotifyProgress(HttpSession session, int totalLen, int curLen, byte[] data, int blockLen) {
    }

    @Override
    public void IHttpNotifyStart(HttpSession session, int totalLen, HttpResult result) {
    }
}
