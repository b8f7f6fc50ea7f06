package cn.zenrevik.mod.vipnew;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AppInfo;
import cn.zenrevik.base.bean.vipnew.MusicAuthResult;
import cn.zenrevik.base.bean.vipnew.MusicChargeData;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.service.DownloadProxy.Quality;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

/**
 * Asks the billing server how the songs of one charge check may be played or downloaded, stores
 * the answers in each song's authInfo and tells the listener (on the main thread).
 * <p>
 * Request: VIP_HOST + "auth?uid=&sid=&tmp=0|1&action=play|download&rids=r1,r2". Answer (JSON):
 * {"result":"ok","servertime":ms,"songs":[{"rid":N,"auth":[{"q":"L|H|S|F","play":TYPE,
 * "download":TYPE,"price":P},...]},...]} with TYPE a MusicChargeType name.
 */
public class MusicChargeTask implements Runnable {
    private static final String TAG = "MusicChargeTask";

    private final int uid;
    private final String sid;
    private final MusicChargeData chargeData;
    private final MusicChargeTaskListener listener;
    private final boolean tmpUser;
    private final int code;
    private volatile boolean cancelled = false;
    private HttpSession session;

    public MusicChargeTask(int uid, String sid, MusicChargeData chargeData, MusicChargeTaskListener listener, boolean tmpUser, int code) {
        this.uid = uid;
        this.sid = sid;
        this.chargeData = chargeData;
        this.listener = listener;
        this.tmpUser = tmpUser;
        this.code = code;
    }

    /** Stops the task: the listener hears nothing more from it. */
    public void cancel() {
        cancelled = true;
        HttpSession s = session;
        if (s != null) {
            s.cancel();
        }
    }

    String buildUrl() {
        StringBuilder rids = new StringBuilder();
        for (Music m : chargeData.getMusics()) {
            if (rids.length() > 0) {
                rids.append(',');
            }
            rids.append(m.rid);
        }
        String sessionId = sid == null ? "" : sid;
        try {
            sessionId = URLEncoder.encode(sessionId, "utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // utf-8 is always there
        }
        return MusicChargeConstant.VIP_HOST + "auth?uid=" + uid + "&sid=" + sessionId + "&tmp=" + (tmpUser ? 1 : 0)
                + "&action=" + ("download".equals(chargeData.getAction()) ? "download" : "play") + "&rids=" + rids;
    }

    @Override
    public void run() {
        final List<Music> musics = chargeData.getMusics();
        if (musics == null || musics.isEmpty() || listener == null) {
            return;
        }
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                if (!cancelled) {
                    listener.started("正在获取歌曲信息...", MusicChargeTask.this);
                }
            }
        });
        session = new HttpSession(15000L);
        HttpResult result = session.get(buildUrl());
        if (cancelled) {
            return;
        }
        if (!result.isOk() || !readAnswer(result.getDataString(), musics)) {
            MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                @Override
                public void call() {
                    if (!cancelled) {
                        listener.paused();
                        ToastUtil.showDefault("获取歌曲信息失败，请稍后重试");
                    }
                }
            });
            return;
        }
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                if (!cancelled) {
                    listener.finished(chargeData, code);
                }
            }
        });
    }

    /** Stores the answers in the songs' authInfo; false when the answer is not a success. */
    static boolean readAnswer(String text, List<Music> musics) {
        if (text == null) {
            return false;
        }
        try {
            JSONObject answer = new JSONObject(text);
            if (!"ok".equals(answer.optString("result"))) {
                return false;
            }
            long serverTime = answer.optLong("servertime", 0L);
            if (serverTime > 0) {
                AppInfo.serverTime = serverTime;
            }
            JSONArray songs = answer.optJSONArray("songs");
            for (int i = 0; songs != null && i < songs.length(); i++) {
                JSONObject song = songs.getJSONObject(i);
                long rid = song.optLong("rid");
                JSONArray auths = song.optJSONArray("auth");
                for (Music m : musics) {
                    if (m.rid != rid || auths == null) {
                        continue;
                    }
                    for (int j = 0; j < auths.length(); j++) {
                        JSONObject auth = auths.getJSONObject(j);
                        Quality q = qualityOf(auth.optString("q"));
                        double price = auth.optDouble("price", 0);
                        m.authInfo.setPlayAuth(q, new MusicAuthResult(typeOf(auth.optString("play")), price));
                        m.authInfo.setDownloadAuth(q, new MusicAuthResult(typeOf(auth.optString("download")), price));
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            LogMgr.e(TAG, "bad answer: " + text);
            return false;
        }
    }

    private static Quality qualityOf(String name) {
        if (MusicChargeConstant.MusicQualityType.F.name().equals(name)) {
            return Quality.Q_LOSSLESS;
        } else if (MusicChargeConstant.MusicQualityType.S.name().equals(name)) {
            return Quality.Q_PERFECT;
        } else if (MusicChargeConstant.MusicQualityType.H.name().equals(name)) {
            return Quality.Q_HIGH;
        }
        return Quality.Q_LOW;
    }

    /** An unknown name counts as to be bought. */
    private static MusicChargeConstant.MusicChargeType typeOf(String name) {
        try {
            return MusicChargeConstant.MusicChargeType.valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return MusicChargeConstant.MusicChargeType.SONG;
        }
    }
}
