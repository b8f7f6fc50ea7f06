package cn.zenrevik.mod.userinfo;

import java.util.List;

/**
 * The answer of MusicPayAccessorImpl.requestMusicPay, on the main thread.
 */
public interface AccessMusicPayListener {
    /**
     * @param userVips the user's VIP entries (VipUserInfo)
     * @param vips     the asked songs (Music) that need a VIP
     * @param services the asked songs (Music) that must be bought
     */
    void onSuccess(List userVips, List vips, List services);

    void onFail();
}
