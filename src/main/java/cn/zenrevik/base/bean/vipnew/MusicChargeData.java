package cn.zenrevik.base.bean.vipnew;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.mod.vipnew.MusicChargeConstant.MusicChargeEntrance;
import cn.zenrevik.service.DownloadProxy.Quality;

import java.util.List;

/**
 * One charge check: what is to be done ("play", "download", or another list action), from where,
 * in which quality, with which songs, and (for play) the list they are played in.
 */
public class MusicChargeData {
    /** What the charge answer leads to. */
    public enum TaskType {
        /** download the song */
        DOWNLOAD,
        /** play several checked songs */
        PLAY,
        /** play one song as its charge answer allows */
        PLAY_SINGLE,
        /** another action on a list of songs */
        LIST_ACTION
    }

    private final String action;
    private final MusicChargeEntrance entrance;
    private final Quality quality;
    private final List<Music> musics;
    private final List<Music> playList;
    /** The songs are local files. */
    public boolean isLocal;

    public MusicChargeData(String action, MusicChargeEntrance entrance, Quality quality, List<Music> musics) {
        this(action, entrance, quality, musics, null);
    }

    public MusicChargeData(String action, MusicChargeEntrance entrance, Quality quality, List<Music> musics, List<Music> playList) {
        this.action = action;
        this.entrance = entrance;
        this.quality = quality;
        this.musics = musics;
        this.playList = playList;
        this.isLocal = musics != null && !musics.isEmpty() && musics.get(0) != null && musics.get(0).isLocalFile();
    }

    public TaskType getTaskType() {
        if ("download".equals(action)) {
            return TaskType.DOWNLOAD;
        }
        if ("play".equals(action)) {
            return musics != null && musics.size() == 1 ? TaskType.PLAY_SINGLE : TaskType.PLAY;
        }
        return TaskType.LIST_ACTION;
    }

    public String getAction() {
        return action;
    }

    public MusicChargeEntrance getEntrance() {
        return entrance;
    }

    public Quality getQuality() {
        return quality;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public List<Music> getPlayList() {
        return playList;
    }
}
