package cn.zenrevik.mod.radio;

import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.MusicListMem;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.service.PlayProxy;

import java.util.List;

/**
 * The radio module: a channel's songs are asked from the radio server (RadioXmlParser reads them) and
 * played through play control as a LIST_RADIO list named "电台" that carries the channel (radioCid) and
 * its tile's id (radioId, from RadioXmlParser.radioId).
 */
public class RadioMgrImpl implements IRadioMgr {

    private static final String TAG = "RadioMgrImpl";
    private static final String RADIO_URL = "http://radio.music.example/quku/radio?cid=";
    private static final long TIMEOUT = 10000L;

    @Override
    public void playRadio(final int cid, final String name, final String from) {
        IPlayControl playControl = ModMgr.getPlayControl();
        MusicList playing = playControl.getNowPlayingList();
        if (playing != null && playing.getType() == ListType.LIST_RADIO && playing.getRadioCid() == cid) {
            if (playControl.getStatus() == PlayProxy.Status.PLAYING) {
                playControl.pause();
            } else {
                playControl.continuePlay();
            }
            return;
        }
        final long radioId = RadioXmlParser.radioId;
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                HttpResult result = new HttpSession(TIMEOUT).get(RADIO_URL + cid);
                final List<Music> musics = result.isOk() ? RadioXmlParser.parse(result.data) : null;
                MessageManager.getInstance().asyncRun(new Runnable() {
                    @Override
                    public void run() {
                        if (musics == null || musics.isEmpty()) {
                            LogMgr.e(TAG, "no songs for radio " + cid);
                            ToastUtil.showDefault("电台加载失败");
                            return;
                        }
                        ModMgr.getPlayControl().play(createList(cid, radioId, name, from, musics), 0, 0);
                    }
                });
            }
        });
    }

    private static MusicList createList(int cid, long radioId, String name, String from, List<Music> musics) {
        MusicListMem list = new MusicListMem(ListType.LIST_RADIO);
        list.setName(ListType.LIST_RADIO.getName());
        list.setShowName(name);
        list.setRadioCid(cid);
        list.setRadioId(radioId);
        for (Music music : musics) {
            music.source = SourceType.RADIO.getSource();
            if (!TextUtils.isEmpty(from)) {
                music.sourceType = from;
            }
            list.add(music);
        }
        return list;
    }
}
