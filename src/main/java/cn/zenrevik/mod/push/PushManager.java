package cn.zenrevik.mod.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * The push module (ModMgr.getPushMgr): starts PushService, and holds the running service and the
 * push thread for it.
 */
public class PushManager {

    private static final PushManager instance = new PushManager();
    private static final PushServiceUtils serviceUtils = new PushServiceUtils();

    private volatile Service service;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public static PushServiceUtils getServiceUtils() {
        return serviceUtils;
    }

    /** Starts PushService (it stops itself when push is switched off). */
    public void init(Context context) {
        context.startService(new Intent(context, PushService.class));
    }

    /** The running PushService; null while none runs. */
    public Service getService() {
        return service;
    }

    /**
     * Called by PushService once created (after PushServiceUtils.onServiceCreate): the handler
     * initialises (message 1) and starts the poll timer (message 2).
     */
    public void attachService(Service service) {
        this.service = service;
        PushHandler handler = serviceUtils.getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessage(2);
        }
    }

    /** Called by PushService when it stops: no more polls. */
    public void detachService() {
        PushHandler handler = serviceUtils.getHandler();
        if (handler != null) {
            handler.cancelTimer();
        }
        service = null;
    }
}
