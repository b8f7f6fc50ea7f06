package cn.zenrevik.mod.vipnew.pay;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.vipnew.VipUserInfo;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.userinfo.UserInfoHelper;
import cn.zenrevik.mod.vipnew.MusicChargeConstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

/**
 * Charges downloaded songs to the logged-in user's VIP download quota on the billing server:
 * VIP_HOST + "deduct?uid=&sid=&rids=r1,r2", answer {"result":"ok","used":N} (the quota used now,
 * kept in the user's car VIP entry) or {"result":"fail","msg":"..."}.
 */
public class CostDeducter {
    private static final String TAG = "CostDeducter";
    private static final CostDeducter instance = new CostDeducter();

    private CostDeducter() {
    }

    public static CostDeducter getInstance() {
        return instance;
    }

    public void deduct(List<Music> musics) {
        if (musics == null || musics.isEmpty() || !UserInfoHelper.isLogin()) {
            return;
        }
        UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
        StringBuilder rids = new StringBuilder();
        for (Music m : musics) {
            if (rids.length() > 0) {
                rids.append(',');
            }
            rids.append(m.rid);
        }
        String sid = user.getSessionId() == null ? "" : user.getSessionId();
        try {
            sid = URLEncoder.encode(sid, "utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // utf-8 is always there
        }
        final String url = MusicChargeConstant.VIP_HOST + "deduct?uid=" + user.getUid() + "&sid=" + sid + "&rids=" + rids;
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                HttpResult result = new HttpSession(15000L).get(url);
                if (!result.isOk() || result.getDataString() == null) {
                    LogMgr.e(TAG, "deduct failed: no answer");
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(result.getDataString());
                    if (!"ok".equals(answer.optString("result"))) {
                        LogMgr.e(TAG, "deduct refused: " + answer.optString("msg"));
                        return;
                    }
                    VipUserInfo vip = ModMgr.getUserInfoMgr().getEnabledVipUser();
                    if (vip != null) {
                        vip.usedDownCount = answer.optInt("used", vip.usedDownCount);
                    }
                } catch (JSONException e) {
                    LogMgr.e(TAG, "bad answer: " + result.getDataString());
                }
            }
        });
    }
}
