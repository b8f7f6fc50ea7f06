/*
 * Runs one KwIjkPlayer for one track at a time, reporting state through PlayStateNotify and a
 * KwCarPlay status broadcast. play picks between an existing local file and a network track.
 * playLocal starts the player directly. playNet hands the track to PlayFileProxy, whose download
 * delegate later calls startPlayback with the URL and keeps the byte counters that getBufferPos
 * and seek read. A KwTimer ticking every second watches for 30-second start and buffering timeouts
 * and pushes progress while playing. stop discards the player, so the next startPlayback builds a
 * fresh one and applies the recorded effect to it.
 */
package cn.zenrevik.service;

import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.base.util.KwTimer.Listener;
import cn.zenrevik.core.messagemgr.ThreadMessageHandler;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.KwCarPlay;
import cn.zenrevik.mod.audioeffect.AudioEffectParam;
import cn.zenrevik.mod.audioeffect.EqualizerItem;
import cn.zenrevik.p2p.FileServerJNI;
import cn.zenrevik.service.DownloadDelegate.DataSrc;
import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayProxy.PlayLogInfo;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.service.kwplayer.IPlayCtrl;
import cn.zenrevik.service.kwplayer.PlayFileProxy;
import cn.zenrevik.service.remote.kwplayer.CarEffxParams;
import cn.zenrevik.service.remote.kwplayer.Spectrum;

import java.util.Arrays;

public class IjkPlayerPlayCtrl implements Listener, IPlayCtrl, Spectrum {
    /**
     * Static, so one value is shared by all instances: the cache file that clearCachedFile deletes
     * when a different file starts.
     */
    private static String cachedPath;
    static final String LOG_TAG = IjkPlayerPlayCtrl.class.getCanonicalName();
    private KwTimer timer = null;
    private int startPosition = 0;
    private ThreadMessageHandler messageHandler;
    KwIjkPlayer playerImpl;
    private AudioEffectParam effectParam;

    /**
     * Holds this controller, so player events write straight into the package-private fields
     * below.
     */
    private IjkPlayerCallback playCallback = new IjkPlayerPlayCtrl$PlayCallback(this);


    float[] spectrumInput;
    float[] spectrumOutput;
    private boolean spectrumEnabled;
    private boolean spectrumActive;

    /**
     * Milliseconds; seek refuses any target closer than this to the buffered position unless the
     * whole file is downloaded.
     */
    final int seekTolerance;

    /**
     * True after playLocal; it suppresses buffering notifications and the buffering timeout, and
     * it makes getBufferPos report the full duration.
     */
    boolean isLocal = false;
    /**
     * playLocal sets this and totalBytes to 100 each, so hasFullData holds for local files.
     */
    int downloadedBytes = 0;
    int totalBytes = 0;
    int preparingPercent = 0;
    int downloadSpeed;
    long startTime;
    String audioFormat;
    int sourceOffset;
    DownloadDelegate.DataSrc dataSource;
    /**
     * A positive value marks the time buffering began; zero means the timeout is disarmed.
     */
    long bufferStartTime;
    private boolean allowCached;

    /**
     * Written by getStatus each time the player state is mapped.
     */
    protected volatile Status status = Status.INIT;
    String currentUrl;

    private Music currentMusic;
    PlayStateNotify stateNotify;

    public IjkPlayerPlayCtrl() {
        seekTolerance = 10000;
        // Passed to PlayFileProxy.startNet; its callbacks fill the download counters and begin
        // playback.
        downloadDelegate = new DownloadDelegate() {

            @Override
            public void DownloadDelegate_Start(int id, final String url, final String tempPath,
                    final int totalLen, final int downloaded, final int offset, final DataSrc src) {
                LogMgr.i(LOG_TAG, "down start tempPath=" + tempPath);
                // A null URL is accepted only for a fully local source; any other source fails
                // with NO_HTTP_URL and stops the timeout timer.
                if (url == null && src != DataSrc.LOCAL_FULL) {
                    stateNotify.notifyFailed(PlayDelegate.ErrorCode.NO_HTTP_URL, true);
                    stopTimer();
                } else {
                    if (src == DataSrc.LOCAL_FULL && FileServerJNI.loaded && FileServerJNI.isKwmPocoFile(tempPath)) {
                        // 设置私有文件加密参数
                        FileServerJNI.setEncrypt(tempPath, 1);
                    }
                    // Falls back to "aac" when the cache manager reports no format, so
                    // getPlayLogInfo always has a format for network tracks.
                    audioFormat = DownCacheMgr.getFormat(url);
                    if (TextUtils.isEmpty(audioFormat)) {
                        audioFormat = "aac";
                    }

                    sourceOffset = offset;
                    downloadedBytes = downloaded;
                    totalBytes = totalLen;
                    // Stays null until DownloadDelegate_Finish stores the finished file path.
                    currentUrl = null;
                    dataSource = src;
                    startTime = System.currentTimeMillis();
                    // The previous cache file is deleted first if it differs from tempPath;
                    // setCachePath then records tempPath only if it qualifies.
                    clearCachedFile(tempPath);
                    setCachePath(tempPath);
                    startPlayback(url);
                }
            };

            @Override
            public void DownloadDelegate_Progress(int id, int totalLen, int current, float progress) {
                // Keeps the largest value seen, so an out-of-order callback never shrinks the
                // count that getBufferPos uses.
                if (downloadedBytes < current)
                    downloadedBytes = current;

                LogMgr.i(LOG_TAG, "down progress, current=" + current + "totalLen=" + totalLen);
                int elapsed = (int) (System.currentTimeMillis() - startTime);
                if (elapsed > 0) {
                    // Bytes per millisecond times 1000 gives bytes per second; for example, 500000
                    // bytes over 2000 ms gives 250 * 1000 = 250000.
                    downloadSpeed = current / elapsed * 1000;
                }

            }

            @Override
            public void DownloadDelegate_Finish(int id, ErrorCode errCode, String filePath,
                    Music music) {
                if (errCode == ErrorCode.SUCCESS) {
                    int elapsed = (int) (System.currentTimeMillis() - startTime);
                    if (elapsed > 0) {
                        downloadSpeed = totalBytes / elapsed * 1000;
                    }

                    // Makes hasFullData true, so seek no longer waits for buffering.
                    downloadedBytes = totalBytes;
                    currentUrl = filePath;
                    stateNotify.notifyDownloadFinished(getStatus(), filePath, music);

                    setCachePath(filePath);
                } else {
                    // The timer is stopped only for errors other than NET_ERROR and only once some
                    // position is buffered; in the other cases it keeps ticking.
                    if (errCode != ErrorCode.NET_ERROR && getBufferPos() > 0) {
                        stopTimer();
                    }
                    stateNotify.notifyFailed(convertDownloadError(errCode), false);
                }
            }
        };

        stateNotify = new PlayStateNotify();
    }



    /**
     * Maps each download error to the play error of the same meaning; any value not listed becomes
     * OTHERDOWNERR.
     */
    private PlayDelegate.ErrorCode convertDownloadError(DownloadDelegate.ErrorCode err) {
        PlayDelegate.ErrorCode r;
        switch (err) {
            case ANTISTEALING_FAILED:
                r = PlayDelegate.ErrorCode.NETWORK_ERROR_ANTISTEALING;
                break;
            case IO_ERROR:
                r = PlayDelegate.ErrorCode.IO_ERROR;
                break;
            case NET_ERROR:
                r = PlayDelegate.ErrorCode.NETWORK_ERROR_DOWNERR;
                break;
            case NO_NET:
                r = PlayDelegate.ErrorCode.NO_NETWORK;
                break;
            case NO_SDCARD:
                r = PlayDelegate.ErrorCode.NO_SDCARD;
                break;
            case NOSPACE:
                r = PlayDelegate.ErrorCode.NO_SPACE;
                break;
            case ONLYWIFI:
                r = PlayDelegate.ErrorCode.ONLYWIFI;
                break;
            case OTHERS:
                r = PlayDelegate.ErrorCode.OTHERDOWNERR;
                break;
            case SUCCESS:
                r = PlayDelegate.ErrorCode.SUCCESS;
                break;
            default:
                r = PlayDelegate.ErrorCode.OTHERDOWNERR;
                break;
        }
        return r;
    }

    /**
     * Sends the status ordinal together with the current music of the play control module, not
     * this class's currentMusic field.
     */
    final void broadcastStatus(Status status) {
        KwCarPlay.sendPlayerStatusBroadcast(App.getInstance(), status.ordinal(),
                ModMgr.getPlayControl().getCurrentMusic());
    }

    /**
     * Acts only when a different file was recorded: it deletes that file if it still exists and
     * clears the record either way. A null record or the same path changes nothing.
     */
    private void clearCachedFile(String cacheFile) {
        if (cachedPath != null && !cachedPath.equals(cacheFile)) {
            if (KwFileUtils.isExist(cachedPath)) {
                DownCacheMgr.deleteCacheFile(cachedPath);
                cachedPath = null;
            } else {
                cachedPath = null;
            }
        }
    }

    /**
     * The duration comes from the play control module. With a duration of 180000 ms, a start of
     * 178500 gives 180500 >= 180000, so the track is reported finished and STOP is broadcast
     * instead of playing. A start of zero or an unknown duration never counts.
     */
    private boolean isNearEnd(int startPos) {
        int duration = ModMgr.getPlayControl().getDuration();
        if (startPos != 0 && duration != 0 && startPos + 2000 >= duration) {
            stateNotify.notifyFinished(currentUrl, true);
            broadcastStatus(Status.STOP);
            return true;
        }
        return false;
    }

    /**
     * The timer is created once and reused for every track; setting the listener again each time
     * keeps this controller as its target.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new KwTimer(this);
        }
        timer.setListener(this);
        timer.start(1000);
    }

    private boolean isInCacheDir(String filePath) {
        // A path counts as inside the cache directory only if it starts with the directory string
        // DirUtils returns for this id.
        String cachePath = DirUtils.getDirectory(7);
        return filePath.startsWith(cachePath);
    }

    final void stopTimer() {
        if (timer != null)
            timer.stop();
    }

    final void setCachePath(String path) {
        // Cleared first, so a path outside the cache directory, or one that is neither allowed nor
        // a cache file, leaves nothing for clearCachedFile to delete.
        cachedPath = null;
        if (allowCached || DownCacheMgr.isCacheFile(path)) {
            if (isInCacheDir(path))
                cachedPath = path;
        }
    }

    private boolean hasFullData() {
        // A total of zero, the value before any download starts, always yields false.
        return totalBytes > 0 && downloadedBytes == totalBytes;
    }

    public ErrorCode playLocal(Music music, boolean allowCached, int startPos) {
        String filePath = music.filePath;
        LogMgr.i(LOG_TAG, "playLocal:" + filePath);

        // An empty path returns before the current player is stopped, so playback in progress
        // continues.
        if (TextUtils.isEmpty(filePath)) {
            return ErrorCode.FILENOTEXIST;
        }

        // Releasing the old player here means startPlayback below always creates a new one and
        // uses startPosition.
        stop(true);
        resetState();

        startTimer();

        if (isNearEnd(startPos)) {
            return ErrorCode.SUCCESS;
        }

        isLocal = true;
        this.allowCached = allowCached;
        // Setting both counters to 100 makes hasFullData true, so seek on a local file is never
        // held back for buffering.
        totalBytes = 100;
        downloadedBytes = 100;
        currentUrl = filePath;
        startPosition = startPos;

        if (stateNotify != null) {
            stateNotify.reset();
        }
        audioFormat = DownCacheMgr.getFormat(filePath);
        PlayFileProxy.getInstance().init(messageHandler);
        // Encrypted files are played through the path that PlayFileProxy returns, and null aborts
        // with NO_HTTP_URL; other files cancel any proxy transfer and play the original path.
        if (FileServerJNI.loaded && FileServerJNI.isKwmPocoFile(filePath)) { // 加密文件
            filePath = PlayFileProxy.getInstance().startLocal(filePath, 1, null);
            if (filePath == null) {
                return ErrorCode.NO_HTTP_URL;
            }
            clearCachedFile(filePath);
        } else {
            PlayFileProxy.getInstance().cancel();
        }

        startPlayback(filePath);

        return ErrorCode.SUCCESS;
    }


    /**
     * isLocal, currentUrl and startPosition are left for playLocal and playNet to set.
     */
    protected void resetState() {
        audioFormat = null;
        sourceOffset = 0;
        downloadedBytes = 0;
        totalBytes = 0;
        downloadSpeed = 0;
        sourceOffset = 0;
    }

    /**
     * Like the other effect setters, this changes only a live player and does nothing without one;
     * startPlayback applies the recorded effectParam to each new player instead.
     */
    public void setPosition(int idx) {
        if (playerImpl != null) {
            playerImpl.setEffect(idx);
        }
    }

    public void setEqBandGain(int idx, int ngain) {
        if (playerImpl != null) {
            playerImpl.setEqBandGain(idx, ngain);
        }
    }

    public void setCarEffect(int effect, CarEffxParams param) {
        if (playerImpl != null) {
            playerImpl.setCarEffectParams(param.speakerCount, param.lFreqSpkCompMode, param.hFreqSpkCompMode,
                    param.bassGain, param.clarity, param.surround360, param.imageEnhance, param.rearVolume);
            playerImpl.setEffect(effect);
        }
    }

    public void setEffectEnabled(int effect, boolean open) {
        if (playerImpl != null) {
            if (open) {
                playerImpl.openEffect(effect);
            } else {
                playerImpl.closeEffect(effect);
            }
        }
    }

    /**
     * The effect PlayManager records (also while no player exists); each new player starts with it.
     */
    public void setEffectParam(AudioEffectParam param) {
        effectParam = param;
    }

    public void setMessageHandler(ThreadMessageHandler handler) {
        LogMgr.i(LOG_TAG, "setMessageHandler");
        messageHandler = handler;
    }

    public void setEqParam(EqualizerItem eqData) {
        LogMgr.i(LOG_TAG, "setEqParam");
        if (playerImpl != null) {
            playerImpl.setEqParam(eqData);
        }
    }

    public void setEffectStrength(short strength) {
        if (playerImpl != null) {
            playerImpl.setEffectStrength(strength);
        }
    }

    public void setEffectOn(boolean on) {
        if (playerImpl != null) {
            playerImpl.setEffectOn(on);
        }
    }

    /**
     * An existing player just switches data source and does not use startPosition. A new player
     * first receives the recorded effect (type 6 with car parameters goes through setCarEffect,
     * any other type through setPosition), then its source, then starts at startPosition when that
     * is positive. Both paths attach the callback.
     */
    public boolean startPlayback(String url) {
        if (playerImpl != null) {
            playerImpl.changeDataSource(url);
        } else {
            playerImpl = new KwIjkPlayer();
            if (effectParam != null) {
                if (effectParam.effectType == 6 && effectParam.carParams != null) {
                    setCarEffect(effectParam.effectType, effectParam.carParams);
                } else {
                    setPosition(effectParam.effectType);
                }
            }
            playerImpl.setDataSource(url);
            if (startPosition > 0) {
                playerImpl.startAt((long) startPosition);
            } else {
                playerImpl.start();
            }
        }
        playerImpl.setCallback(playCallback);
        ModMgr.getNotificationMgr().updatePlayingNotification(currentMusic, null);
        return true;
    }

    /**
     * Unlike playLocal, no player is created here; playback begins only when the download
     * delegate's start callback calls startPlayback.
     */
    public ErrorCode playNet(Music music, boolean allowCached, int startPos) {
        LogMgr.i(LOG_TAG, "playNet:" + music.getName());
        stop(true);
        resetState();

        if (isNearEnd(startPos)) {
            return ErrorCode.SUCCESS;
        }
        this.allowCached = allowCached;
        isLocal = false;
        startPosition = startPos;

        if (stateNotify != null) {
            stateNotify.reset();
        }

        PlayFileProxy.getInstance().init(messageHandler);
        // music.quality is used directly as an index into Quality.values().
        PlayFileProxy.getInstance().startNet(music, allowCached,
                Quality.values()[music.quality], downloadDelegate);
        // While no player exists, each tick checks the timer's running time and fails with
        // NETWORK_ERROR_OOT_START after 30000 ms.
        startTimer();
        return ErrorCode.SUCCESS;
    }

    public void setEffectLevel(short level) {
        if (playerImpl != null) {
            playerImpl.setEffectLevel(level);
        }
    }

    // 缓冲的位置
    @Override
    public int getBufferPos() {
        // For network tracks the first 30 KB (30720 bytes) are left out of both counts. For
        // example, 1566720 of 3102720 bytes with a 200000 ms duration gives 1536000 / 3072000 *
        // 200000 = 100000 ms. Less than 30 KB downloaded gives 0, and local tracks report the full
        // duration.
        int bufferedPos = 0;

        if (getStatus() != Status.INIT) {
            int duration = getDuration();
            if (!isLocal) {
                if (downloadedBytes != 0 && downloadedBytes >= 30 * 1024 && duration != 0
                        && totalBytes != 0) {
                    if (totalBytes < 30 * 1024) {
                        bufferedPos = (int) (((float) downloadedBytes / totalBytes) * duration);
                    } else
                        bufferedPos = (int) (((float) (downloadedBytes - 30 * 1024) / (totalBytes - 30 * 1024)) * duration);
                }
            } else
                bufferedPos = duration;
        }
        return bufferedPos;
    }

    // 播放的当前位置
    @Override
    public int getCurrentPos() {
        int currentPosition = 0;
        // Returns 0 unless a player exists and getStatus maps its state to something other than
        // INIT or STOP.
        if (playerImpl != null && getStatus() != Status.INIT && getStatus() != Status.STOP) {
            currentPosition = (int) playerImpl.getCurrentPosition();
        }
        return currentPosition;
    }

    @Override
    public int getDuration() {
        int duration = 0;
        if (playerImpl != null && getStatus() != Status.INIT && getStatus() != Status.STOP) {
            // The track's own duration, in seconds, takes precedence and is converted to
            // milliseconds; the player's duration is used only when the track has none.
            if (currentMusic != null && currentMusic.duration > 0) {
                duration = currentMusic.duration * 1000;
            } else {
                duration = (int) playerImpl.getDuration();
            }
        }
        return duration;
    }

    @Override
    public boolean getPlayLogInfo(PlayLogInfo info) {
        boolean isGot = false;
        if (getStatus() != Status.INIT) {
            info.format = audioFormat;
            // Local playback reports offset 0, speed 0 and offline; network playback counts as
            // online unless the delegate reported a LOCAL_FULL source.
            info.sourceOffset = isLocal ? 0 : sourceOffset;
            info.online = isLocal ? false : (dataSource != DataSrc.LOCAL_FULL);
            info.downloadSpeed = isLocal ? 0 : downloadSpeed;
            isGot = true;
        }
        return isGot;
    }

    @Override
    public int getPreparingPercent() {
        return preparingPercent;
    }

    @Override
    public Status getStatus() {
        Status result;
        // Player state -1 or 5 maps to STOP, 1 or 2 to INIT, 3 to PLAYING, 4 to PAUSE, 8 to
        // BUFFERING, and any other value to INIT; the result is also stored in the volatile status
        // field.
        if (playerImpl == null)
            result = Status.INIT;
        else {
            switch (playerImpl.getState()) {
                case -1:
                case 5:
                    status = Status.STOP;
                    break;
                case 1:
                case 2:
                    status = Status.INIT;
                    break;
                case 3: // 播放中，
                    status = Status.PLAYING;
                    break;
                case 4:
                    status = Status.PAUSE;
                    break;
                case 8:
                    status = Status.BUFFERING;
                    break;
                default:
                    status = Status.INIT;
            }
            result = status;
        }
        return result;
    }

    @Override
    public void onFFXData(double[] buf, double[] amp) {
        // Both flags must be set. The output array is sized from the first amp array received and
        // refilled on later calls.
        if (spectrumEnabled && spectrumActive) {
            if (spectrumOutput == null) {
                spectrumOutput = new float[amp.length];
            } else {
                Arrays.fill(spectrumOutput, 0);
            }

            for (int i = 0; i < amp.length; ++i) {
                spectrumOutput[i] = (float) amp[i];
            }

            if (stateNotify != null) {
                stateNotify.notifySpectrum(spectrumInput, spectrumOutput);
            }
        }
    }

    /**
     * Called every second by the timer.
     */
    @Override
    public void onTimer(KwTimer kwtimer) {
        long time = System.currentTimeMillis();

        // With no player, the only check is the 30000 ms start timeout measured from when the
        // timer started.
        if (playerImpl == null) {
            if (kwtimer.getRunningTimeMiliseconds() > 30 * 1000) {
                LogMgr.d(LOG_TAG, "DownloadDelegate_Start timeout cost: "
                        + kwtimer.getRunningTimeMiliseconds());
                stopTimer();
                stateNotify.notifyFailed(ErrorCode.NETWORK_ERROR_OOT_START, true);
            }
        } else {
            // 播放缓冲过程中
            if (8 == playerImpl.getState() && !isLocal) {
                // Buffering is timed from the stamp set by the callback's onStartBuffering, so the
                // check is skipped while the stamp is zero.
                if (bufferStartTime > 0) {
                    long buffertime = time - bufferStartTime;

                    if (buffertime >= 30 * 1000) {
                        LogMgr.i(LOG_TAG, "playing buffer timeout cost:" + buffertime);
                        stopTimer();
                        stateNotify.notifyFailed(ErrorCode.NETWORK_ERROR_OOT_BUFFER, true);
                    }
                }
            } else if (3 == playerImpl.getState()) {
                // In state 3 each tick reports duration and current position as progress.
                stateNotify.notifyProgress(getDuration(), getCurrentPos(), 0);
            } else if (2 == playerImpl.getState()) {
                // State 2 uses the same 30000 ms start timeout as the no-player case.
                if (kwtimer.getRunningTimeMiliseconds() > 30 * 1000) {
                    LogMgr.d(LOG_TAG, "DownloadDelegate_Start timeout cost: "
                            + kwtimer.getRunningTimeMiliseconds());
                    stopTimer();
                    stateNotify.notifyFailed(ErrorCode.NETWORK_ERROR_OOT_START, true);
                }
            }
        }
    }

    @Override
    public void pause() {
        // Does nothing when no player exists, so no pause is reported or broadcast.
        if (playerImpl != null) {
            playerImpl.pause();
            stateNotify.notifyPause(Status.PAUSE);
            broadcastStatus(Status.PAUSE);
        }
    }

    @Override
    public ErrorCode play(Music currentMusic, boolean cached, int startPos) {
        // Stored before dispatch, so startPlayback's notification and getDuration see this track.
        // An existing file plays locally; otherwise a positive rid plays from the network;
        // anything else is FILENOTEXIST.
        this.currentMusic = currentMusic;
        if (KwFileUtils.isExist(currentMusic.filePath)) {
            return playLocal(currentMusic, cached, startPos);
        } else if (currentMusic.rid > 0)
        {
            return playNet(currentMusic, cached, startPos);
        } else {
            return ErrorCode.FILENOTEXIST;
        }
    }

    @Override
    public void resume() {
        if (playerImpl != null) {
            playerImpl.resume();
            stateNotify.notifyResume(Status.PLAYING);
            broadcastStatus(Status.PLAYING);
            // The notification uses the play control module's current music, not the currentMusic
            // field.
            Music curmusic = ModMgr.getPlayControl().getCurrentMusic();
            ModMgr.getNotificationMgr().updatePlayingNotification(curmusic, null);
        }
    }



    @Override
    public void seek(int position) {
        // Only while playing or paused. With partial data, if buffered position minus 10000 ms is
        // at or below the target, the seek is only logged: with 60000 ms buffered, a target of
        // 55000 is refused and 45000 is allowed. A target past duration minus 500 ms reports the
        // track finished instead of seeking.
        if (playerImpl != null && (getStatus() == Status.PLAYING || getStatus() == Status.PAUSE)) {
            if (!hasFullData() && (getBufferPos() - seekTolerance) <= position) {
                    LogMgr.i(LOG_TAG, "can't seek need buffer");
            } else {
                if (position > getDuration() - 500) {
                    stateNotify.notifyFinished(currentUrl, true);// 设置为播放结束，到结束位置播放结束
                } else
                    playerImpl.seekTo((long) position);
            }
        }
    }

    /**
     * Assigned in the constructor and handed to PlayFileProxy by playNet.
     */
    private DownloadDelegate downloadDelegate;

    @Override
    public void setDelegate(PlayDelegate delegate) {
        LogMgr.i(LOG_TAG, "setDelegate");
        // The constructor always creates stateNotify, so the error branch is reached only if it is
        // later cleared.
        if (stateNotify != null)
            stateNotify.setDelegate(delegate);
        else
            LogMgr.e(LOG_TAG, "mPlayStateNotify is null");
    }

    @Override
    public void setEndTime(int endTime) {

    }


    @Override
    public void setEqulizer(EqualizerItem item) {

    }

    @Override
    public void setStrength(short strength) {

    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (playerImpl!=null)
            playerImpl.setVolume(leftVolume,rightVolume);
    }

    @Override
    public void stop(boolean release) {
        stopTimer();
        if (playerImpl != null) {
            playerImpl.stop();
        }
        playerImpl = null;

    }

}
