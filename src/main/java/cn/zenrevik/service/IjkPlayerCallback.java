package cn.zenrevik.service;

/**
 * Events of KwIjkPlayer. They come on the looper of the thread that created the player.
 */
public interface IjkPlayerCallback {

    void onBuffering(float percent);

    /**
     * 2 file not found, 5 read error, 100/101/111 network, anything else a decoding failure.
     */
    void onEncounteredError(int errorCode);

    void onEndBuffering();

    void onPlayerPaused();

    /**
     * The track played to its end; stop() does not report this.
     */
    void onPlayerStopped();

    void onProgress(int progress);

    void onSeekComplete();

    void onStartBuffering();

    void onStartPlaying();
}
