package cn.zenrevik.mod.vipnew;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.mod.userinfo.AccessMusicPayListener;
import cn.zenrevik.mod.userinfo.UserInfoHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the billing server which songs of a list need paying, for the user who pays now:
 * VIP_HOST + "payaccess?uid=&sid=&tmp=0|1&type=LISTTYPE&rids=r1,r2", answer {"result":"ok",
 * "uservip":[VIP entry...],"vip":[rid...],"service":[rid...]}. The listener hears it on the main
 * thread; local songs are not asked for.
 */
public class MusicPayAccessorImpl {
    private final AccessMusicPayListener listener;

    public MusicPayAccessorImpl(AccessMusicPayListener listener) {
        this.listener = listener;
    }

    public void requestMusicPay(int listType, List musics) {
        final List<Music> online = new ArrayList<Music>();
        StringBuilder rids = new StringBuilder();
        if (musics != null) {
            for (Object o : musics) {
                Music m = (Music) o;
                if (m != null && m.rid > 0) {
                    online.add(m);
                    if (rids.length() > 0) {
                        rids.append(',');
                    }
                    rids.append(m.rid);
                }
            }
        }
        UserInfo user = MusicChargeUtils.getCurrentUserInfo();
        if (user == null) {
            fail();
            return;
        }
        String sid = user.getSessionId() == null ? "" : user.getSessionId();
        try {
            sid = URLEncoder.encode(sid, "utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // utf-8 is always there
        }
        final String url = MusicChargeConstant.VIP_HOST + "payaccess?uid=" + user.getUid() + "&sid=" + sid
                + "&tmp=" + (UserInfoHelper.isLogin() ? 0 : 1) + "&type=" + listType + "&rids=" + rids;
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                HttpResult result = new HttpSession(15000L).get(url);
                if (!result.isOk() || result.getDataString() == null) {
                    fail();
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(result.getDataString());
                    if (!"ok".equals(answer.optString("result"))) {
                        fail();
                        return;
                    }
                    final List userVips = VipFlowHelper.parseVipList(answer.optJSONArray("uservip"));
                    final List<Music> vips = pick(online, answer.optJSONArray("vip"));
                    final List<Music> services = pick(online, answer.optJSONArray("service"));
                    MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                        @Override
                        public void call() {
                            listener.onSuccess(userVips, vips, services);
                        }
                    });
                } catch (JSONException e) {
                    fail();
                }
            }
        });
    }

    private static List<Music> pick(List<Music> musics, JSONArray rids) {
        List<Music> picked = new ArrayList<Music>();
        for (int i = 0; rids != null && i < rids.length(); i++) {
            long rid = rids.optLong(i);
            for (Music m : musics) {
                if (m.rid == rid) {
                    picked.add(m);
                }
            }
        }
        return picked;
    }

    private void fail() {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                listener.onFail();
            }
        });
    }
}
