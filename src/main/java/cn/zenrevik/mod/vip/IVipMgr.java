package cn.zenrevik.mod.vip;

import cn.zenrevik.mod.userinfo.IUserInfoMgr;
import cn.zenrevik.service.DownloadProxy;

/**
 * The VIP download balance: synced with the billing server (VipInfo of the account module) and
 * counted down by finished downloads.
 */
public interface IVipMgr {
    /**
     * Whether the user may download in this quality: 1 yes (also while VIP is off); -1 no VIP data
     * or nobody logged in, -2 no VIP, -3 VIP expired, -4 no downloads left, -5 lossless needs the
     * lossless VIP.
     */
    int checkDownloadQuality(DownloadProxy.Quality quality);

    void onVipInfoChanged();

    /** Reads the balance from the billing server (blocking); true when it was updated. */
    boolean syncBalance(IUserInfoMgr userInfoMgr);

    void unregisterObserver();
}
