package cn.zenrevik.mod.mobilead.vipdialogconfig;

import cn.zenrevik.base.config.ConfMgr;

/**
 * How often the "VIP expired" prompt may be shown: once per interval (config vipdialog /
 * last_show_time keeps the last time it was let through).
 */
public class VipDialogInfo {
    private final long interval;

    public VipDialogInfo(long interval) {
        this.interval = interval;
    }

    /** True, and the time noted, when the interval has passed since the prompt was last let through. */
    public synchronized boolean shouldShow() {
        long now = System.currentTimeMillis();
        long last = ConfMgr.getLongValue("vipdialog", "last_show_time", 0L);
        if (last > 0 && now - last < interval && now >= last) {
            return false;
        }
        ConfMgr.setLongValue("vipdialog", "last_show_time", now, false);
        return true;
    }
}
