package cn.zenrevik.mod.mobilead.audioad;

import java.util.HashMap;

/**
 * Audio ads played between songs: the ad ids of the songs being played, each song's ad details and
 * their playback.
 */
public interface IAudioAdMgr {

    void init();

    void release();

    /** Keeps the details of one song's ad (by its rid); a "-1" rid is ignored. */
    void updateAdInfo(SongAdInfo adInfo);

    /** The ids of a batch of songs arrived: rid -> audio ad id ("-1": none), rid -> float ad id. */
    void onGetAdComplete(HashMap map, HashMap ridMapCates, boolean considerForced);

    void onGetAdFailed(String showId);

    /** Plays the ad of adId if it is ready and allowed; true when it started. */
    boolean playAd(int duration, String adId);

    void hideAd();

    boolean isAdPlaying();
}
