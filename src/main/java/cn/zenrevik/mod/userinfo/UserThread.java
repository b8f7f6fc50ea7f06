package cn.zenrevik.mod.userinfo;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;

/**
 * One request of the account server on a pool thread: GETs the url and hands the answer (never
 * null; not ok when the server could not be reached) to the handler, on this thread.
 */
public class UserThread implements Runnable {

    /** Reads the account server's answer to one request. */
    public interface ResultHandler {
        /** Called on the request thread before the request is sent. */
        void onStart();

        void onResult(HttpResult result);
    }

    private HttpSession session;
    private final String url;
    private final ResultHandler handler;

    /**
     * @param session the session to send with; a new one is made when null
     */
    public UserThread(HttpSession session, String url, ResultHandler handler) {
        this.session = session;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (session == null) {
            session = new HttpSession(20000L);
        }
        handler.onStart();
        handler.onResult(session.get(url));
    }
}
