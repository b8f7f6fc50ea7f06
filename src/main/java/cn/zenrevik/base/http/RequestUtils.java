package cn.zenrevik.base.http;

import android.os.Handler;
import android.os.Looper;

import cn.zenrevik.base.util.KwThreadPool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST whose answer is a JSON object.
 */
public class RequestUtils {

    private static final long TIMEOUT = 10000L;

    public interface TSNetworkCallBack {
        void onFail(String error);

        void onSuccess(JSONObject result) throws JSONException;
    }

    /**
     * Posts data to url and hands the answer, parsed as a JSON object, to callBack; a failed request, a
     * body that is not a JSON object, or a JSONException from onSuccess goes to onFail.
     *
     * @param sync  true: runs and calls back on the calling thread; false: runs on a network thread and
     *              calls back on the main thread
     * @param retry true: a request that gets no answer is tried again (HttpSession.setRetry)
     */
    public static void post(final String url, final byte[] data, final TSNetworkCallBack callBack,
                            final boolean sync, final boolean retry) {
        if (sync) {
            deliver(request(url, data, retry), callBack);
            return;
        }
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                final HttpResult result = request(url, data, retry);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result, callBack);
                    }
                });
            }
        });
    }

    private static HttpResult request(String url, byte[] data, boolean retry) {
        HttpSession session = new HttpSession(TIMEOUT);
        session.setRetry(retry);
        return session.post(url, data);
    }

    private static void deliver(HttpResult result, TSNetworkCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (!result.isOk()) {
            callBack.onFail("request failed: status " + result.getStatus() + ", code " + result.getCode());
            return;
        }
        try {
            callBack.onSuccess(new JSONObject(result.getDataString()));
        } catch (JSONException e) {
            callBack.onFail(e.getMessage());
        }
    }
}
