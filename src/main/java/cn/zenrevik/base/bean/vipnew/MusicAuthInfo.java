package cn.zenrevik.base.bean.vipnew;

import cn.zenrevik.mod.vipnew.MusicChargeConstant.MusicChargeType;
import cn.zenrevik.service.DownloadProxy.Quality;

import java.io.Serializable;
import java.util.EnumMap;

/**
 * A song's charge answers from the billing server (Music.authInfo), per quality, for playing and
 * for downloading. Q_AUTO stands for Q_LOW. A quality the server has not answered for counts as
 * to be bought (SONG): nothing passes a check before the server has said so.
 */
public class MusicAuthInfo implements Serializable {
    private final EnumMap<Quality, MusicAuthResult> play = new EnumMap<Quality, MusicAuthResult>(Quality.class);
    private final EnumMap<Quality, MusicAuthResult> download = new EnumMap<Quality, MusicAuthResult>(Quality.class);

    private static Quality key(Quality q) {
        return q == null || q == Quality.Q_AUTO ? Quality.Q_LOW : q;
    }

    public synchronized void setPlayAuth(Quality q, MusicAuthResult result) {
        play.put(key(q), result);
    }

    public synchronized void setDownloadAuth(Quality q, MusicAuthResult result) {
        download.put(key(q), result);
    }

    public synchronized boolean hasPlayAuth(Quality q) {
        return play.containsKey(key(q));
    }

    public synchronized boolean hasDownloadAuth(Quality q) {
        return download.containsKey(key(q));
    }

    public synchronized MusicAuthResult getPlayAuth(Quality q) {
        MusicAuthResult r = play.get(key(q));
        return r != null ? r : new MusicAuthResult(MusicChargeType.SONG, 0);
    }

    public synchronized MusicAuthResult getDownloadAuth(Quality q) {
        MusicAuthResult r = download.get(key(q));
        return r != null ? r : new MusicAuthResult(MusicChargeType.SONG, 0);
    }
}
