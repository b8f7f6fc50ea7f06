package cn.zenrevik.service;

import cn.zenrevik.base.bean.Music;

/**
 * What the player reports to the play control. PlayStateNotify and PlayManager call these on the
 * main thread.
 */
public interface PlayDelegate {

    enum ErrorCode {
        SUCCESS,
        NETWORK_ERROR,
        NETWORK_ERROR_OOT_START,
        NETWORK_ERROR_OOT_BUFFER,
        NETWORK_ERROR_ANTISTEALING,
        NETWORK_ERROR_DOWNERR,
        FILENOTEXIST,
        DECODE_FAILE,
        NO_DECODER,
        NO_HTTP_URL,
        NO_SDCARD,
        LIMIT_SPACE_DOWNERR,
        LIMIT_SPACE_DOWNERR_MV,
        NO_SPACE,
        IO_ERROR,
        OTHERDOWNERR,
        NO_NETWORK,
        UNKNOWN,
        ONLYWIFI,
        DOWNWHENPLAY,
        NOT_VIP_USER,
        NO_COPY_RIGHT
    }

    void onPlayFailed(ErrorCode errorCode, boolean isTempListPlay);

    void onPlayStarted(long curTime);

    /**
     * complete is true when the track ran to its end.
     */
    void onPlayStopped(boolean complete, String callFrom);

    void onMusicPathChanged(String playPath, Music curPlayMusic);

    void onFFTDataReceive(float[] left, float[] right);

    void setPlayPosition(int duration, int progress, int position);

    void notifyPause();

    void notifyContinue();

    void notifyBuffering();

    void notifyBufferingFinish();

    void notifyPreStart(boolean isPreStart);

    void notifyMute(boolean mute);

    void notifyVolume(int value);
}
