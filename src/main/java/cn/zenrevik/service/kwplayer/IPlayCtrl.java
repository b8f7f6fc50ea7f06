package cn.zenrevik.service.kwplayer;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.mod.audioeffect.EqualizerItem;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayProxy.PlayLogInfo;
import cn.zenrevik.service.PlayProxy.Status;

/**
 * One way of playing a track, driven by PlayManager on the play thread. Positions and durations
 * are in milliseconds.
 */
public interface IPlayCtrl {

    ErrorCode play(Music music, boolean cached, int startPos);

    void stop(boolean release);

    void pause();

    void resume();

    void seek(int position);

    Status getStatus();

    int getCurrentPos();

    int getBufferPos();

    int getDuration();

    int getPreparingPercent();

    /**
     * Fills info; false while nothing has been played.
     */
    boolean getPlayLogInfo(PlayLogInfo info);

    void setDelegate(PlayDelegate delegate);

    void setEndTime(int endTime);

    void setEqulizer(EqualizerItem item);

    void setStrength(short strength);

    void setVolume(float leftVolume, float rightVolume);
}
