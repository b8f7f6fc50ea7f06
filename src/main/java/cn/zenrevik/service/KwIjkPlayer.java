package cn.zenrevik.service;

import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.mod.audioeffect.EqualizerItem;

/**
 * The music player, over android.media.MediaPlayer. Its state numbers are the ones
 * IjkPlayerPlayCtrl reads: 0 nothing set, 1 source set, 2 preparing, 3 playing, 4 paused,
 * 5 stopped or played to the end, 8 buffering, -1 error. Events go to the callback on the looper
 * of the thread that created the player. Sound effects use android.media.audiofx on the
 * player's audio session: type 0 none, 1 surround (Virtualizer), 2 bass (BassBoost), 3 the
 * equalizer bands, 4 surround and bass, 6 the car parameters; setEffectOn switches them all.
 */
public class KwIjkPlayer {
    private static final String TAG = "KwIjkPlayer";

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_BUFFERING = 8;

    static final int ERROR_FILE_NOT_FOUND = 2;
    static final int ERROR_IO = 5;
    static final int ERROR_NETWORK = 100;
    static final int ERROR_NETWORK_TIMEOUT = 111;
    static final int ERROR_DECODE = 1;

    private static final int CAR_EFFECT = 6;

    private MediaPlayer player;
    private final Handler handler;
    private volatile int state = STATE_IDLE;
    private boolean prepared = false;
    private boolean playWhenReady = true;
    private int startPosition = 0;
    private String dataSource;
    private IjkPlayerCallback callback;

    // The sound settings outlive a player: each new one (one per song) starts with them.
    private static int effectType = 0;
    private static boolean effectOn = true;
    private static final boolean[] openChannels = new boolean[7];
    private static short[] eqLevels = null;
    private static short bassStrength = 1000;
    private static short virtualizerStrength = 1000;
    private static final int[] carParams = new int[8];
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;

    public KwIjkPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setCallback(IjkPlayerCallback callback) {
        this.callback = callback;
    }

    public String getDataSource() {
        return dataSource;
    }

    public int getState() {
        return state;
    }

    /**
     * A source that can't be opened is reported through onEncounteredError once the callback is
     * there.
     */
    public void setDataSource(String path) {
        release();
        dataSource = path;
        prepared = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
        player.setOnInfoListener(listener);
        player.setOnBufferingUpdateListener(listener);
        player.setOnSeekCompleteListener(listener);
        openSource(path);
    }

    /**
     * Switches to another source of the same track, keeping the position and whether it plays.
     */
    public void changeDataSource(String path) {
        if (player == null) {
            setDataSource(path);
            start();
            return;
        }
        boolean play = state != STATE_PAUSED;
        int position = (int) getCurrentPosition();
        player.reset();
        prepared = false;
        dataSource = path;
        if (openSource(path)) {
            playWhenReady = play;
            prepare(position);
        }
    }

    public void start() {
        startAt(0);
    }

    public void startAt(long ms) {
        if (state == STATE_INITIALIZED) {
            playWhenReady = true;
            prepare((int) ms);
        }
    }

    public void pause() {
        if (state == STATE_PLAYING || state == STATE_BUFFERING) {
            player.pause();
            state = STATE_PAUSED;
            if (callback != null) {
                callback.onPlayerPaused();
            }
        }
    }

    public void resume() {
        if (state == STATE_PAUSED && prepared) {
            player.start();
            state = STATE_PLAYING;
        }
    }

    /**
     * Stops and frees the player without reporting onPlayerStopped.
     */
    public void stop() {
        release();
        state = STATE_STOPPED;
    }

    public void seekTo(long ms) {
        if (prepared) {
            player.seekTo((int) ms);
        } else {
            startPosition = (int) ms;
        }
    }

    public long getCurrentPosition() {
        if (player != null && prepared && state != STATE_ERROR) {
            return player.getCurrentPosition();
        }
        return startPosition;
    }

    public long getDuration() {
        if (player != null && prepared && state != STATE_ERROR) {
            return player.getDuration();
        }
        return 0;
    }

    /**
     * The player's own scale, 0 to 100.
     */
    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left / 100f, right / 100f);
        }
    }

    public void setEffect(int type) {
        effectType = type;
        applyEffects();
    }

    public void openEffect(int channel) {
        if (channel >= 0 && channel < openChannels.length) {
            openChannels[channel] = true;
            applyEffects();
        }
    }

    public void closeEffect(int channel) {
        if (channel >= 0 && channel < openChannels.length) {
            openChannels[channel] = false;
            applyEffects();
        }
    }

    public void setEffectOn(boolean on) {
        effectOn = on;
        applyEffects();
    }

    /**
     * gain in millibels.
     */
    public void setEqBandGain(int band, int gain) {
        if (band < 0) {
            return;
        }
        if (eqLevels == null || eqLevels.length <= band) {
            short[] levels = new short[band + 1];
            if (eqLevels != null) {
                System.arraycopy(eqLevels, 0, levels, 0, eqLevels.length);
            }
            eqLevels = levels;
        }
        eqLevels[band] = (short) gain;
        applyEffects();
    }

    /**
     * Takes the preset's band levels (in dB, as the presets give them).
     */
    public void setEqParam(EqualizerItem item) {
        if (item == null) {
            return;
        }
        try {
            JSONArray bands = new JSONObject(item.toJson()).getJSONArray("eqBands");
            short[] levels = new short[bands.length()];
            for (int i = 0; i < levels.length; i++) {
                levels[i] = (short) (bands.getJSONObject(i).getInt("level") * 100);
            }
            eqLevels = levels;
            applyEffects();
        } catch (Exception e) {
            LogMgr.e(TAG, "setEqParam: " + e);
        }
    }

    /**
     * Bass strength, 0 to 1000.
     */
    public void setEffectStrength(short strength) {
        bassStrength = strength;
        applyEffects();
    }

    /**
     * Surround strength, 0 to 1000.
     */
    public void setEffectLevel(short level) {
        virtualizerStrength = level;
        applyEffects();
    }

    /**
     * speakerCount, lFreqSpkCompMode, hFreqSpkCompMode, bassGain, clarity, surround360,
     * imageEnhance, rearVolume; used while effect type 6 is on.
     */
    public void setCarEffectParams(int speakerCount, int lFreqSpkCompMode, int hFreqSpkCompMode,
            int bassGain, int clarity, int surround360, int imageEnhance, int rearVolume) {
        int[] values = { speakerCount, lFreqSpkCompMode, hFreqSpkCompMode, bassGain, clarity,
                surround360, imageEnhance, rearVolume };
        System.arraycopy(values, 0, carParams, 0, values.length);
        applyEffects();
    }

    private boolean openSource(String path) {
        try {
            player.setDataSource(path);
            state = STATE_INITIALIZED;
            return true;
        } catch (FileNotFoundException e) {
            fail(ERROR_FILE_NOT_FOUND);
        } catch (IOException e) {
            fail(isNetwork(path) ? ERROR_NETWORK : (new File(path).exists() ? ERROR_IO : ERROR_FILE_NOT_FOUND));
        } catch (RuntimeException e) {
            fail(ERROR_DECODE);
        }
        return false;
    }

    private void prepare(int position) {
        startPosition = position;
        state = STATE_PREPARING;
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            fail(ERROR_DECODE);
        }
    }

    private void fail(final int code) {
        state = STATE_ERROR;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onEncounteredError(code);
                }
            }
        });
    }

    private static boolean isNetwork(String path) {
        return path != null && (path.startsWith("http:") || path.startsWith("https:"));
    }

    private void release() {
        releaseEffects();
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void applyEffects() {
        if (player == null || !prepared) {
            return;
        }
        boolean on = effectOn;
        boolean anyChannel = false;
        for (boolean open : openChannels) {
            anyChannel |= open;
        }
        boolean car = effectType == CAR_EFFECT;
        boolean surround = on && (effectType == 1 || effectType == 4 || anyChannel
                || (car && carParams[5] > 100));
        boolean bass = on && (effectType == 2 || effectType == 4 || (car && carParams[3] > 0));
        boolean eq = on && effectType == 3 && eqLevels != null;
        try {
            int session = player.getAudioSessionId();
            if (surround) {
                if (virtualizer == null) {
                    virtualizer = new Virtualizer(0, session);
                }
                virtualizer.setStrength(clamp(car ? (carParams[5] - 100) * 10 : virtualizerStrength));
            }
            if (virtualizer != null) {
                virtualizer.setEnabled(surround);
            }
            if (bass) {
                if (bassBoost == null) {
                    bassBoost = new BassBoost(0, session);
                }
                bassBoost.setStrength(clamp(car ? carParams[3] * 10 : bassStrength));
            }
            if (bassBoost != null) {
                bassBoost.setEnabled(bass);
            }
            if (eq) {
                if (equalizer == null) {
                    equalizer = new Equalizer(0, session);
                }
                short bands = equalizer.getNumberOfBands();
                short[] range = equalizer.getBandLevelRange();
                for (short i = 0; i < bands && i < eqLevels.length; i++) {
                    equalizer.setBandLevel(i, (short) Math.max(range[0], Math.min(range[1], eqLevels[i])));
                }
            }
            if (equalizer != null) {
                equalizer.setEnabled(eq);
            }
        } catch (Throwable e) {
            // a device without the effect plays without it
            LogMgr.e(TAG, "effect: " + e);
        }
    }

    private static short clamp(int strength) {
        return (short) Math.max(0, Math.min(1000, strength));
    }

    private void releaseEffects() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
    }

    private final Listener listener = new Listener();

    private class Listener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp != player) {
                return;
            }
            prepared = true;
            if (startPosition > 0) {
                mp.seekTo(startPosition);
            }
            if (playWhenReady) {
                mp.start();
                state = STATE_PLAYING;
                applyEffects();
                if (callback != null) {
                    callback.onStartPlaying();
                }
            } else {
                state = STATE_PAUSED;
                applyEffects();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != player || state == STATE_ERROR) {
                return;
            }
            state = STATE_STOPPED;
            if (callback != null) {
                callback.onPlayerStopped();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mp != player) {
                return true;
            }
            LogMgr.e(TAG, "error " + what + "/" + extra + " " + dataSource);
            state = STATE_ERROR;
            int code;
            if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                code = ERROR_NETWORK_TIMEOUT;
            } else if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                code = isNetwork(dataSource) ? ERROR_NETWORK : ERROR_IO;
            } else {
                code = ERROR_DECODE;
            }
            if (callback != null) {
                callback.onEncounteredError(code);
            }
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (mp != player) {
                return false;
            }
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && state == STATE_PLAYING) {
                state = STATE_BUFFERING;
                if (callback != null) {
                    callback.onStartBuffering();
                }
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && state == STATE_BUFFERING) {
                state = STATE_PLAYING;
                if (callback != null) {
                    callback.onEndBuffering();
                }
            }
            return false;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mp == player && callback != null) {
                callback.onBuffering(percent);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (mp == player && callback != null) {
                callback.onSeekComplete();
            }
        }
    }
}
