package cn.zenrevik.mod.vipnew;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.quku.AppInfo;
import cn.zenrevik.base.bean.vipnew.DownloadChargeData;
import cn.zenrevik.base.bean.vipnew.MusicAuthResult;
import cn.zenrevik.base.bean.vipnew.VipUserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IBindAccountObserver;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;
import cn.zenrevik.mod.userinfo.IUserInfoMgr;
import cn.zenrevik.mod.userinfo.UserInfoHelper;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.ui.dialog.DialogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The VIP side of the charge flow: reads a user's VIP entries from the billing server, and stops
 * a download whose charge answer the user does not meet.
 * <p>
 * VIP query: VIP_HOST + "vipinfo?uid=&sid=", answer (JSON) {"result":"ok","servertime":ms,
 * "vip":[entry...],"carvip":[entry...]}, entry {"type","status","productType","maxDownCount",
 * "usedDownCount","expire" (ms)}.
 */
public class VipFlowHelper {
    private static final String TAG = "VipFlowHelper";
    private static final VipFlowHelper instance = new VipFlowHelper();

    private VipFlowHelper() {
    }

    public static VipFlowHelper getInstance() {
        return instance;
    }

    /**
     * Whether the charge flow takes the download over: true when the song's download answer (for
     * the checked quality) must be paid and the user can't, after the prompt for it was shown;
     * false when the download may go on (no charge check, free, bought, or a VIP song for a VIP).
     */
    public boolean checkDownloadCharge(Music music, DownloadChargeData data) {
        if (music == null || data == null || !MusicChargeUtils.isChargeOn()) {
            return false;
        }
        DownloadProxy.Quality quality = data.getQuality();
        MusicAuthResult result = music.authInfo.getDownloadAuth(quality);
        switch (result.chargeType) {
            case FREE:
            case VIP_BUY:
            case SONG_BUY:
            case ALBUM_BUY:
                return false;
            case VIP:
            case SONG_VIP:
            case ALBUM_VIP:
                if (MusicChargeUtils.isVip()) {
                    return false;
                }
                DialogUtils.showVipDownQualityDialog(music);
                return true;
            case ALBUM:
                MusicChargeDialogUtils.showAlbumLoginDialog(null, music.album, result, data);
                return true;
            case SONG:
            default:
                MusicChargeDialogUtils.showSongLoginDialog(music, null, result, data, quality);
                return true;
        }
    }

    /**
     * Reads the user's VIP entries from the billing server (blocking; call it off the main
     * thread) and keeps them: the logged-in user's in the account module, another (the temporary
     * user's) in the user itself. The end of the car VIP is kept in config key_is_expire_time.
     */
    public boolean requestVipInfo(UserInfo user) {
        if (user == null || user.getUid() <= 0) {
            return false;
        }
        HttpResult result = new HttpSession(15000L).get(MusicChargeConstant.VIP_HOST + "vipinfo?uid=" + user.getUid() + "&sid=" + encode(user.getSessionId()));
        if (!result.isOk() || result.getDataString() == null) {
            return false;
        }
        try {
            JSONObject answer = new JSONObject(result.getDataString());
            if (!"ok".equals(answer.optString("result"))) {
                return false;
            }
            long serverTime = answer.optLong("servertime", 0L);
            if (serverTime > 0) {
                AppInfo.serverTime = serverTime;
            }
            List vips = parseVipList(answer.optJSONArray("vip"));
            List carVips = parseVipList(answer.optJSONArray("carvip"));
            IUserInfoMgr mgr = ModMgr.getUserInfoMgr();
            if (mgr.getUserInfo() == user) {
                mgr.setNormalVipList(vips);
                mgr.setCarVipList(carVips);
            } else {
                user.setSecondVipList(vips);
                user.setCarVipList(carVips);
            }
            long expire = 0;
            for (Object o : carVips) {
                VipUserInfo vip = (VipUserInfo) o;
                if ("vip".equals(vip.type) && vip.expireTime > expire) {
                    expire = vip.expireTime;
                }
            }
            ConfMgr.setLongValue("", "key_is_expire_time", expire, false);
            return true;
        } catch (JSONException e) {
            LogMgr.e(TAG, "bad answer: " + result.getDataString());
            return false;
        }
    }

    /** Reads the paying user's VIP entries again in the background; observers then get _FreshUserVip. */
    public void refreshVipInfo() {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                requestVipInfo(MusicChargeUtils.getCurrentUserInfo());
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
                    @Override
                    public void call() {
                        ((IUserInfoMgrObserver) this.ob).IUserInfoMgrObserver_FreshUserVip();
                    }
                });
            }
        });
    }

    /**
     * Asks the billing server (VIP_HOST + "bind?uid=&sid=&vid=&vsid=", answer {"result":"ok"} or
     * {"result":"fail","msg"}) to move the temporary user's VIP to the logged-in account; the answer
     * comes on OBSERVER_BIND_ACCOUNT.
     */
    public void bindTempVip() {
        final UserInfo temp = MusicChargeUtils.getTempUser();
        if (!UserInfoHelper.isLogin() || temp == null) {
            notifyBind(false);
            return;
        }
        final UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
        final String url = MusicChargeConstant.VIP_HOST + "bind?uid=" + user.getUid() + "&sid=" + encode(user.getSessionId())
                + "&vid=" + temp.getUid() + "&vsid=" + encode(temp.getSessionId());
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                HttpResult result = new HttpSession(15000L).get(url);
                boolean ok = false;
                try {
                    ok = result.isOk() && "ok".equals(new JSONObject(result.getDataString()).optString("result"));
                } catch (JSONException | NullPointerException e) {
                    LogMgr.e(TAG, "bad bind answer");
                }
                if (ok) {
                    requestVipInfo(user);
                    requestVipInfo(temp);
                }
                notifyBind(ok);
            }
        });
    }

    private static void notifyBind(final boolean ok) {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_BIND_ACCOUNT, new MessageManager.Caller<IBindAccountObserver>() {
            @Override
            public void call() {
                if (ok) {
                    ((IBindAccountObserver) this.ob).onBindSucc();
                } else {
                    ((IBindAccountObserver) this.ob).onBindFail();
                }
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    /** VIP entries (VipUserInfo) of a JSON list; an empty list for null. */
    public static List parseVipList(JSONArray array) {
        List<VipUserInfo> list = new ArrayList<VipUserInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            VipUserInfo vip = new VipUserInfo();
            vip.type = o.optString("type");
            vip.status = o.optInt("status", -1);
            vip.productType = o.optString("productType");
            vip.maxDownCount = o.optInt("maxDownCount");
            vip.usedDownCount = o.optInt("usedDownCount");
            vip.expireTime = o.optLong("expire");
            list.add(vip);
        }
        return list;
    }
}
