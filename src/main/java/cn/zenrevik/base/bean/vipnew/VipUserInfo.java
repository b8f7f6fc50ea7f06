package cn.zenrevik.base.bean.vipnew;

import cn.zenrevik.base.bean.quku.AppInfo;

import java.io.Serializable;

/**
 * One VIP entry of an account as the billing server lists it.
 */
public class VipUserInfo implements Serializable {
    /** "vip" for a VIP membership. */
    public String type;
    /** 0: in force; other values: stopped by the server. */
    public int status;
    /** The product, e.g. "CAR_VIP" or "CARPLAY_VIP". */
    public String productType = "";
    /** Paid songs the membership may download, and how many it has. */
    public int maxDownCount;
    public int usedDownCount;
    /** When it ends, ms; 0 = no end. */
    public long expireTime;

    /** In force now: not stopped and not past its end (by the server's time when known). */
    public boolean isEnabled() {
        long now = AppInfo.serverTime > 0 ? AppInfo.serverTime : System.currentTimeMillis();
        return status == 0 && (expireTime <= 0 || expireTime > now);
    }
}
