package cn.zenrevik.mod.vipnew;

import android.content.Context;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.vipnew.MusicAuthResult;
import cn.zenrevik.base.bean.vipnew.VipUserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.sevicelevel.bean.MusicBagLog;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.userinfo.UserInfoHelper;
import cn.zenrevik.mod.vipnew.nologin.NoLoginPlayMgr;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.ui.JumpUtils;

import java.util.List;

/**
 * The charge state: whether songs are charged at all (init), who pays (the logged-in user, else
 * the temporary user the billing server gave this car: config temporary_pay_uid/_sid), whether that
 * user is a VIP, and whether a song's charge answer lets it be played or downloaded.
 */
public class MusicChargeUtils {
    private static volatile boolean chargeOn = false;
    private static UserInfo tempUser;

    /**
     * Turns the charge checks on or off. When on, the temporary user is fetched (first start) or
     * its VIP entries are read.
     */
    public static void init(boolean on) {
        chargeOn = on;
        if (!on) {
            return;
        }
        if (getTempUser() == null) {
            NoLoginPlayMgr.getInstance().requestTempUser(new NoLoginPlayMgr.CallBackTempUserInfoListener() {
                @Override
                public void onSuccess(String taskSource) {
                    readTempVip();
                }

                @Override
                public void onFail(String taskSource) {
                }
            }, "init");
        } else {
            KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
                @Override
                public void run() {
                    readTempVip();
                }
            });
        }
    }

    private static void readTempVip() {
        UserInfo user = getTempUser();
        if (user != null) {
            VipFlowHelper.getInstance().requestVipInfo(user);
        }
    }

    /** Songs are charged: the charge checks run. */
    public static boolean isChargeOn() {
        return chargeOn;
    }

    /** The temporary user, or null when the billing server has given none yet. */
    public static synchronized UserInfo getTempUser() {
        int uid = ConfMgr.getIntValue("", "temporary_pay_uid", 0);
        String sid = ConfMgr.getStringValue("", "temporary_pay_sid", "");
        if (uid <= 0 || sid.isEmpty()) {
            return null;
        }
        if (tempUser == null || tempUser.getUid() != uid || !sid.equals(tempUser.getSessionId())) {
            tempUser = new UserInfo();
            tempUser.setUid(uid);
            tempUser.setVirtualUid(uid);
            tempUser.setSessionId(sid);
        }
        return tempUser;
    }

    /** The user who pays now: the logged-in one (with the temporary user's id as virtual uid), else the temporary one. */
    public static UserInfo getCurrentUserInfo() {
        UserInfo temp = getTempUser();
        if (UserInfoHelper.isLogin()) {
            UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
            if (temp != null) {
                user.setVirtualUid(temp.getUid());
            }
            return user;
        }
        return temp;
    }

    private static boolean hasEnabledVip(List list) {
        if (list == null) {
            return false;
        }
        for (Object o : list) {
            VipUserInfo vip = (VipUserInfo) o;
            if ("vip".equals(vip.type) && vip.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /** The user who pays now holds a car VIP that is in force. */
    public static boolean isVip() {
        if (UserInfoHelper.isLogin()) {
            return ModMgr.getUserInfoMgr().getEnabledVipUser() != null;
        }
        UserInfo temp = getTempUser();
        return temp != null && hasEnabledVip(temp.getCarVipList());
    }

    /** Perfect and lossless play are for VIPs. */
    public static boolean canListenHighQuality() {
        return isVip();
    }

    /** VIPs get no splash ad. */
    public static boolean isAdFree() {
        return isVip();
    }

    /** Nobody is logged in but the temporary user holds a VIP: it should be bound to an account. */
    public static boolean shouldShowLoginBind() {
        if (UserInfoHelper.isLogin()) {
            return false;
        }
        UserInfo temp = getTempUser();
        return temp != null && hasEnabledVip(temp.getCarVipList());
    }

    /** Every song of the list is allowed (see isMusicAuthed); false for an empty list. */
    public static boolean isListAuthed(List<Music> musics, MusicChargeConstant.AuthType type) {
        if (musics == null || musics.isEmpty()) {
            return false;
        }
        for (Music m : musics) {
            if (!isMusicAuthed(m, type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A local song is always allowed; an online one when the billing server has answered for it
     * (in the low quality, where the charge is decided) and the answer is free, bought, or a VIP
     * song for a VIP.
     */
    public static boolean isMusicAuthed(Music music, MusicChargeConstant.AuthType type) {
        if (music == null) {
            return false;
        }
        if (music.rid <= 0) {
            return true;
        }
        DownloadProxy.Quality q = DownloadProxy.Quality.Q_LOW;
        boolean play = type == MusicChargeConstant.AuthType.PLAY;
        if (play ? !music.authInfo.hasPlayAuth(q) : !music.authInfo.hasDownloadAuth(q)) {
            return false;
        }
        MusicAuthResult result = play ? music.authInfo.getPlayAuth(q) : music.authInfo.getDownloadAuth(q);
        switch (result.chargeType) {
            case FREE:
            case VIP_BUY:
            case SONG_BUY:
            case ALBUM_BUY:
                return true;
            case VIP:
            case SONG_VIP:
            case ALBUM_VIP:
                return isVip();
            default:
                return false;
        }
    }

    /** The prompt before a download that uses the VIP download quota. */
    public static String getChargeMsg(int leftDownCount) {
        return "本歌曲需使用会员下载额度，您还可以下载" + leftDownCount + "首付费歌曲，是否下载？";
    }

    /** Opens the VIP pay page. */
    public static void openVipPage(Context context) {
        JumpUtils.JumpToWebVipPayFragment(MusicBagLog.PathFrom.MUSICLIB_FOR_CAR, null);
    }
}
