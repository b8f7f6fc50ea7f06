/*
 * Keeps the current play list, index and song, picks what plays next by play mode, and turns
 * player callbacks into observer notifications and play logs. A play request passes a charge check
 * in playListItem, then goes to appendList or PlayMusicHelper, and reaches playMusic, which hands
 * the song to the PlayProxy from MainService. The proxy reports back through the PlayDelegate
 * methods (onPlayStarted, onPlayFailed, onPlayStopped), which log the song and advance through
 * skipToNext and autoPlayNext. State is restored by loadState once lists are loaded, after login
 * when a session is stored, and written by saveState, throttled while playing and forced on
 * background or unregister. Player commands such as play, pause, seek and next/previous do nothing
 * until the app-init callback sets inited.
 */
package cn.zenrevik.mod.playcontrol;

import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogDef;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.ServiceLevelLogger;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;
import cn.zenrevik.base.log.sevicelevel.bean.PlayLog;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.base.util.QualityUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IConfigMgrObserver;
import cn.zenrevik.core.observers.IListObserver;
import cn.zenrevik.core.observers.IPlayControlObserver;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;
import cn.zenrevik.core.observers.ext.AppObserver;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.KwCarPlay;
import cn.zenrevik.mod.vipnew.MusicChargeManager;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class PlayControlImpl implements IConfigMgrObserver, IListObserver, IUserInfoMgrObserver, IPlayControl, ShakeShuffleSensor.OnShakeListener, PlayDelegate {
    /**
     * Set after too many failures in temp-list play (see onPlayFailed) and cleared when a song
     * starts or appendList runs. While it is set, regaining Wi-Fi calls continuePlay. It is
     * static, so every instance shares it.
     */
    static boolean playStopped = false;
    private MusicList curList;
    /**
     * Play mode: 0 repeats the current song, 1 plays in order and stops after the last item, 2
     * plays in order and wraps to the first, 3 plays from a shuffled order (see autoPlayNext).
     * Defaults to 2 and is restored from PlayMode_v2.
     */
    int playMode = 2;
    /**
     * Index of curMusic in curList, or -1 when no item is current.
     */
    private int curIndex = -1;
    Music curMusic;
    /**
     * Duration and progress in milliseconds, as last reported by setPlayPosition or restored by
     * loadState. getDuration and getCurrentPos return them while the player is still in INIT, and
     * playMusic resumes from curProgress only then.
     */
    private int curDuration = 0;
    private int curProgress = 0;
    /**
     * Shuffled indices of curList for mode 3, and the next position to play in that order. Null
     * means a new shuffle is made on the next random play.
     */
    private int[] randomOrder = null;
    private int randomPos = 0;
    /**
     * Retries used for the current song: playMusic sets it to 0, while onPlayStarted and
     * non-retryable failures set it to 3, which ends retrying.
     */
    private int retryCount = 0;
    /**
     * Skips in a row through skipMusic since the last appendList; when it reaches the list size,
     * skipping stops.
     */
    private int paidSkipCount = 0;
    /**
     * Failures in a row during temp-list play; five failures, or as many as the list has items,
     * stop playback.
     */
    private int failCount = 0;
    /**
     * Set by the app init callback; player commands return without effect until then.
     */
    boolean inited = false;
    /**
     * Data on the song now playing, sent by logPlayResult when that song ends or is replaced.
     */
    LogInfo logInfo = new LogInfo();
    /**
     * Set by playList. The next stop logged with endType 0 is reported as a user result instead of
     * an end, and the flag is cleared at that point.
     */
    boolean userRequested = false;
    boolean pendingFlag = false;
    /**
     * Created lazily by randomIndex and seeded with the current time.
     */
    Random random = null;
    /**
     * saveState writes nothing until loadState has completed or a list is current. An early save
     * therefore cannot replace the stored state with empty values.
     */
    private boolean configLoaded = false;
    /**
     * Time of the last write by saveState, used to limit unforced saves to one per second.
     */
    private volatile long lastSaveTime = 0;
    /**
     * True while loadState must wait for login to finish; see the list-load and login callbacks.
     */
    boolean waitingLogin = false;
    /**
     * Receives app-level events: init finishing, network changes and switches between foreground
     * and background.
     */
    private AppObserver appObserver = new AppObserver() {
        @Override
        public void IAppObserver_InitFinished() {
            // inited is set first, so the player calls made from here and from the delegate
            // callbacks are not ignored.
            PlayControlImpl.this.inited = true;
            PlayControlImpl.this.onResumeHook();
            PlayControlImpl.this.initHook();
            // From here on, the PlayProxy reports start, failure, stop and progress to this
            // object.
            MainService.getPlayProxy().setDelegate(PlayControlImpl.this);
            ShakeShuffleSensor.getInstance().setOnShakeListener(PlayControlImpl.this);
            // The shake listener is always set, but the sensor starts only when the
            // manual_sensor_enable setting is true.
            if (ConfMgr.getBooleanValue("", "manual_sensor_enable", false)) {
                ShakeShuffleSensor.getInstance().register();
            }
        }

        @Override
        public void IAppObserver_NetworkStateChanged(boolean availabe, boolean isWifi) {
            // Resumes only the playback that onPlayFailed stopped after repeated failures, and
            // only on Wi-Fi.
            if (isWifi && PlayControlImpl.playStopped) {
                ModMgr.getPlayControl().continuePlay();
            }
        }

        @Override
        public void IAppObserver_OnForground() {
            PlayControlImpl.this.onResumeHook();
        }

        @Override
        public void IAppObserver_OnBackground() {
            // A forced save, so the position is stored even if the last throttled save was less
            // than a second ago.
            PlayControlImpl.this.saveState(true);
        }
    };

    @Override
    public void notifyMute(final boolean mute) {
        // Relays the mute state to play control observers asynchronously, as the other notify
        // methods below do for their events.
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IPlayControlObserver) this.ob).IPlayControlObserver_SetMute(mute);
            }
        });
    }

    @Override
    public int getPlayMode() {
        return this.playMode;
    }

    @Override
    public void notifyVolume(final int value) {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IPlayControlObserver) this.ob).IPlayControlObserver_SetVolumn(value);
            }
        });
    }

    @Override
    public void setPlayMode(int pos) {
        // Nothing happens when the mode is unchanged, so selecting the same mode again keeps the
        // shuffle order.
        if (this.playMode != pos) {
            this.playMode = pos;
            // Drops the shuffle order and its prefetch; mode 3 builds a fresh order on its next
            // random play.
            resetRandom();
            KwCarPlay.sendPlayerModeBroadcast(App.getInstance(), this.playMode);
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
                @Override
                public void call() {
                    ((IPlayControlObserver) this.ob).IPlayControlObserver_ChangePlayMode(PlayControlImpl.this.playMode);
                }
            });
        }
    }

    @Override
    public void setPlayPosition(final int duration, final int progress, int position) {
        // These are the values getDuration, getCurrentPos and saveState use; logPlayResult divides
        // curProgress by 1000 to get seconds.
        this.curDuration = duration;
        this.curProgress = progress;
        // playback moves on: the position is kept (throttled) for a run that ends without a forced save
        saveState(false);
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IPlayControlObserver) this.ob).IPlayControlObserver_Progress(progress, duration);
            }
        });
    }

    @Override
    public boolean play() {
        if (this.inited) {
            // resume() continues the current song; before init this returns false.
            return MainService.getPlayProxy().resume();
        }
        return false;
    }

    @Override
    public void pause() {
        if (this.inited) {
            MainService.getPlayProxy().pause();
        }
    }

    /**
     * Hands one song to the PlayProxy and reports whether it was accepted. Callers set curMusic
     * only after this returns true, so here curMusic is still the previous song.
     */
    boolean playMusic(Music music) {
        if (music == null) {
            return false;
        }
        if (this.curMusic != null) {
            if (this.curMusic == music) {
                this.curMusic.quality = music.quality;
                this.curMusic.autoQuality = music.autoQuality;
            } else {
                // The song being left loses its quality choice, so its quality is chosen afresh
                // the next time it plays.
                this.curMusic.quality = 0;
                this.curMusic.autoQuality = false;
            }
        }
        // An unset quality (0) or an automatic one is recalculated for this song from the current
        // settings.
        if (music.quality == 0 || music.autoQuality) {
            music.quality = QualityUtils.getMusicNowPlayingQuality(music);
        }
        // A song flagged as VIP quality is raised to at least Q_PERFECT.
        if (music.isVipQuality() && music.quality < DownloadProxy.Quality.Q_PERFECT.ordinal()) {
            music.quality = DownloadProxy.Quality.Q_PERFECT.ordinal();
        }
        this.retryCount = 0;
        music.playFailed = false;
        // played by the play control: only such a song is saved while listening (PlayMusicStrategy)
        music.playMode = 1;
        PlayProxy.ErrorCode result;
        PlayProxy.Status status = getStatus();
        // the saved progress is only resumed when nothing has been played yet
        if (this.curList == null || !"电台".equals(this.curList.getName())) {
            if (status == PlayProxy.Status.INIT) {
                result = MainService.getPlayProxy().play(music, false, this.curProgress);
            } else {
                result = MainService.getPlayProxy().play(music, false, 0);
            }
        } else if (status == PlayProxy.Status.INIT) {
            result = MainService.getPlayProxy().play(music, true, this.curProgress);
        } else {
            result = MainService.getPlayProxy().play(music, true, 0);
        }
        LogMgr.debug("PlayControlImpl", "play music:" + music.name + " path:" + music.filePath);
        // Any prefetch is cancelled after each play request; onPlayStarted starts a new one.
        cancelPrefetch();
        // Only TOOFAST and NOCOPYRIGHT count as failure here; any other result returns true, and
        // later errors arrive through onPlayFailed.
        if (result == PlayProxy.ErrorCode.TOOFAST) {
            LogMgr.error("PlayControlImpl", "play click too fast");
            return false;
        } else if (result != PlayProxy.ErrorCode.NOCOPYRIGHT) {
            return true;
        } else {
            LogMgr.error("PlayControlImpl", "play no copyright");
            return false;
        }
    }

    /**
     * Sends the play logs for logInfo.music and then clears the per-song fields. Callers set
     * logInfo.endType first: 0 for a stop, 1 when the user starts another song, 2 for a failure.
     * It returns at once when no song is recorded, so a second call after a report sends nothing.
     */
    private void logPlayResult(String remark) {
        if (this.logInfo.music == null) {
            LogMgr.debug("PlayControlImpl", "psrc: log music null");
            return;
        }
        try {
            PlayProxy.PlayLogInfo playLogInfo = MainService.getPlayProxy().getPlayLogInfo();
            if (playLogInfo == null) {
                LogMgr.debug("PlayControlImpl", "psrc: info null");
                return;
            }
            PlayLog.LogType playLogType;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            if (this.logInfo.music.date != null) {
                format.format(this.logInfo.music.date);
            } else {
                format.format(new Date());
            }
            StringBuilder content = new StringBuilder(2048);
            // PT is the played time in seconds: curProgress when it is set, else the estimated
            // playTime. For example, curProgress 95000 gives PT:95. T and CACHE are both 0 for
            // online playback and 1 otherwise.
            content.append("NA:").append(this.logInfo.music.name).append("|AR:").append(this.logInfo.music.artist).append("|AL:").append(this.logInfo.music.album).append("|RID:").append(this.logInfo.music.rid).append("|DUR:").append(this.logInfo.music.duration).append("|T:").append(playLogInfo.online ? 0 : 1).append("|CTYPE:").append(this.logInfo.music.hasLocalFile() ? "song1" : "song0").append("|PT:").append(this.curProgress > 0 ? this.curProgress / 1000 : this.logInfo.playTime / 1000).append("|DELAY:").append(this.logInfo.delay).append("|BLKTM:").append(this.logInfo.blockTime).append("|BLKCNT:").append(this.logInfo.blockCount).append("|BR:").append(playLogInfo.bitrate).append("|FMT:").append(playLogInfo.format).append("|CACHE:").append(playLogInfo.online ? 0 : 1).append("|LSRC:").append(this.logInfo.list.getName());
            content.append("|FISIZE:").append(this.logInfo.music.fileSize);
            content.append("|SPEED:").append(playLogInfo.downloadSpeed);
            content.append("|ENDTYPE:").append(this.logInfo.endType);
            content.append("|MEM:").append(DeviceUtils.TOTAL_MEM);
            // Reports from the 电台 list are typed Radio; all others are typed Music.
            if ("电台".equals(this.curList.getName())) {
                playLogType = PlayLog.LogType.Radio;
            } else {
                playLogType = PlayLog.LogType.Music;
            }
            // endType 0 reports End, or User when playList set userRequested; endType 1 reports
            // User; endType 2 sends no play event here.
            switch (this.logInfo.endType) {
                case 0:
                    if (this.userRequested) {
                        this.userRequested = false;
                        ServiceLogUtils.logPlayEvent(playLogType, PlayLog.Result.User, this.logInfo.music, DownloadProxy.Quality.fromBitrate(playLogInfo.bitrate).ordinal(), this.curList.getName());
                        break;
                    }
                    ServiceLogUtils.logPlayEvent(playLogType, PlayLog.Result.End, this.logInfo.music, DownloadProxy.Quality.fromBitrate(playLogInfo.bitrate).ordinal(), this.curList.getName());
                    break;
                case 1:
                    ServiceLogUtils.logPlayEvent(playLogType, PlayLog.Result.User, this.logInfo.music, DownloadProxy.Quality.fromBitrate(playLogInfo.bitrate).ordinal(), this.curList.getName());
                    break;
            }
            ServiceLevelLogger.sendLog(LogDef.LogType.PLAY_MUSIC.name(), content.toString(), 0);
            KwCarPlay.sendPlayEndBroadcast(App.getInstance(), this.logInfo.endType);
            // Failures other than no space, Wi-Fi only, download while playing, no network and no
            // SD card also send a PLAY log with the error code and the remark.
            if (this.logInfo.endType == 2 && this.logInfo.errorCode != PlayDelegate.ErrorCode.NO_SPACE.ordinal() && this.logInfo.errorCode != PlayDelegate.ErrorCode.ONLYWIFI.ordinal() && this.logInfo.errorCode != PlayDelegate.ErrorCode.DOWNWHENPLAY.ordinal() && this.logInfo.errorCode != PlayDelegate.ErrorCode.NO_NETWORK.ordinal() && this.logInfo.errorCode != PlayDelegate.ErrorCode.NO_SDCARD.ordinal()) {
                content.append("|ExtraContent:").append(remark);
                ServiceLevelLogger.sendLog(LogDef.LogType.PLAY.name(), content.toString(), this.logInfo.errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetLogInfo();
    }

    /**
     * Charge-checks the item, then plays it: mode 0 goes through appendList in this class, and
     * other modes go through PlayMusicHelper. auto marks automatic advances for the check. Returns
     * false when the list is null or the check rejects the item.
     */
    private boolean playListItem(MusicList list, int index, boolean auto, int mode) {
        if (list == null) {
            return false;
        }
        if (MusicChargeManager.getInstance().checkListCharge(list.toList(), index, -1, auto, mode)) {
            return mode == 0 ? appendList(list, index, -1) : PlayMusicHelper.singlePlayMusics(list.toList(), index, mode);
        } else {
            return false;
        }
    }

    /**
     * A paid skip always advances. Otherwise the audio ad may take over the automatic advance,
     * and autoPlayNext() runs only if it does not; this path reads curMusic.audioAdId, so curMusic
     * must be set.
     */
    private void skipToNext(boolean isPaid) {
        if (isPaid) {
            autoPlayNext();
        } else if (!ModMgr.getAudioAdMgr().playAd(this.curDuration, this.curMusic.audioAdId)) {
            autoPlayNext();
        }
    }

    /**
     * Returns an index from 0 to length-1. Math.abs(Integer.MIN_VALUE) is still negative, so that
     * value is handled on its own: for length 3, MIN_VALUE % 3 is -2, and the result is 2.
     */
    private int randomIndex(int length) {
        if (this.random == null) {
            this.random = new Random(System.currentTimeMillis());
        }
        int index = this.random.nextInt();
        if (Integer.MIN_VALUE != index) {
            return Math.abs(index) % length;
        }
        return -(Integer.MIN_VALUE % length);
    }

    /**
     * getCurrentMusic, getNowPlayingMusic and getNowPlayMusic all return curMusic, which is null
     * when no item is current.
     */
    @Override
    public Music getCurrentMusic() {
        return this.curMusic;
    }

    @Override
    public Music getNowPlayingMusic() {
        return this.curMusic;
    }

    @Override
    public Music getNowPlayMusic() {
        return this.curMusic;
    }

    /**
     * Returns 0 when there is no current list.
     */
    @Override
    public int getListSize() {
        return this.curList == null ? 0 : this.curList.size();
    }

    @Override
    public MusicList getNowPlayingList() {
        return this.curList;
    }

    @Override
    public int getCurrentIndex() {
        return this.curIndex;
    }

    /**
     * Stops using the current list: pauses the player, forgets the list, song and index, and tells
     * observers the list changed.
     */
    void clearCurList() {
        pause();
        this.curList = null;
        this.curMusic = null;
        this.curIndex = -1;
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IPlayControlObserver) this.ob).IPlayControlObserver_ChangeCurList();
            }
        });
    }

    /**
     * Clears only the per-song fields; endType, errorCode, startTime, playTime and
     * firstMusicLogged keep their values.
     */
    void resetLogInfo() {
        this.logInfo.music = null;
        this.logInfo.list = null;
        this.logInfo.blockCount = 0;
        this.logInfo.blockTime = 0;
        this.logInfo.delay = 0;
    }

    /**
     * When the player moves the current song's file under DirUtils.getDirectory(2), the new path
     * is stored on curMusic and the song is added to the local manager. Paths elsewhere, an empty
     * path or a different song are ignored.
     */
    @Override
    public void onMusicPathChanged(String playPath, Music curPlayMusic) {
        if (this.curMusic == null || TextUtils.isEmpty(playPath) || playPath.indexOf(DirUtils.getDirectory(2)) != 0 || !this.curMusic.equals(curPlayMusic)) {
            return;
        }
        this.curMusic.filePath = playPath;
        ModMgr.getLocalMgr().addMusic(this.curMusic);
    }

    @Override
    public void onPlayStarted(long curTime) {
        // A song has started, so the temp-list failure run and the stopped flag end here.
        this.failCount = 0;
        playStopped = false;
        // Start delay: the time from the play request in appendList to the player's start.
        this.logInfo.delay = curTime - this.logInfo.startTime;
        // Once the song has started, a later failure of it is not retried, because onPlayFailed
        // retries only while retryCount is below 3.
        this.retryCount = 3;
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IPlayControlObserver) this.ob).IPlayControlObserver_RealPlay(PlayControlImpl.this.curMusic);
            }
        });
        // Runs once per instance, for the first song that starts.
        if (!this.logInfo.firstMusicLogged) {
            this.logInfo.firstMusicLogged = true;
            try {
                // Estimated play time in [duration/2, duration); for example, duration 240000
                // gives 120000 to 239999. A duration under 2 makes the bound of nextInt 0, which
                // throws, and playTime then keeps its old value.
                this.logInfo.playTime = new Random(System.currentTimeMillis()).nextInt(this.logInfo.music.duration / 2) + (this.logInfo.music.duration / 2);
            } catch (Exception e) {
            }
            // Only a song resumed from a saved position is reported when it starts.
            if (this.curProgress > 0 && this.logInfo.playTime > 0) {
                logPlayResult("FirstMusic");
            }
        }
        // Prefetches the song autoPlayNext would pick after this one.
        prefetchNext();
    }

    /**
     * Logs the failed song. Then, depending on the error, the retry count and whether a temp list
     * is playing, it retries the song, skips to the next one, stops, or only notifies observers.
     */
    @Override
    public void onPlayFailed(final PlayDelegate.ErrorCode errorCode, boolean isTempListPlay) {
        if (this.curMusic != null) {
            this.logInfo.endType = 2;
            this.logInfo.errorCode = errorCode.ordinal();
            logPlayResult("playDelegate_Failed");
            // only decoding and io failures are retried
            if (errorCode != PlayDelegate.ErrorCode.DECODE_FAILE && errorCode != PlayDelegate.ErrorCode.NO_DECODER && errorCode != PlayDelegate.ErrorCode.UNKNOWN && errorCode != PlayDelegate.ErrorCode.IO_ERROR) {
                // Other errors set the count to its limit, so no retry happens.
                this.retryCount = 3;
            }
            // retryCount starts at 0 in playMusic, so a retryable error is tried up to three more
            // times before the song is marked failed. The retry calls the proxy directly rather
            // than playMusic, so the count is not reset.
            if (this.retryCount < 3) {
                LogMgr.debug("PlayControlImpl", "play fail,retry times:" + this.retryCount);
                this.retryCount++;
                if (this.curList == null || !"电台".equals(this.curList.getName())) {
                    MainService.getPlayProxy().play(this.curMusic, true, 0);
                } else {
                    MainService.getPlayProxy().play(this.curMusic, false, 0);
                }
                LogMgr.debug("PlayControlImpl", "play music:" + this.curMusic.name);
                return;
            }
            this.curMusic.playFailed = true;
            if (isTempListPlay) {
                this.failCount++;
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
                    @Override
                    public void call() {
                        ((IPlayControlObserver) this.ob).IPlayControlObserver_PlayFailed(errorCode, false);
                    }
                });
                // Stops after five failures, or once as many songs have failed as the list holds:
                // with 3 items, the third failure stops playback.
                if (this.failCount >= 5 || (this.curList != null && this.curList.size() <= this.failCount)) {
                    LogMgr.debug("PlayControlImpl", "play fail num >= 5, stopplay");
                    playStopped = true;
                    return;
                }
                LogMgr.debug("PlayControlImpl", "play fail,next music");
                // Skips as a paid skip, so no audio ad is tried.
                skipToNext(true);
                return;
            }
            // Outside a temp list, a final failure only notifies observers; playback does not
            // advance.
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
                @Override
                public void call() {
                    ((IPlayControlObserver) this.ob).IPlayControlObserver_PlayFailed(errorCode, false);
                }
            });
        }
    }

    @Override
    public void onPlayStopped(final boolean complete, String callFrom) {
        // Logs the song as ended before observers hear of the stop.
        this.logInfo.endType = 0;
        logPlayResult("PlayDelegate_Stop");
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IPlayControlObserver) this.ob).IPlayControlObserver_PlayStop(complete);
            }
        });
        // Only a stop that reached the end of the song advances; other stops leave the current
        // song in place.
        if (!complete) {
            return;
        }
        if (this.curMusic != null) {
            this.curMusic.autoQuality = false;
        }
        // Not a paid skip, so an audio ad may play before the next song.
        skipToNext(false);
    }

    @Override
    public void onFFTDataReceive(final float[] left, final float[] right) {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IPlayControlObserver) this.ob).IPlayControlObserver_FFTDataReceive(left, right);
            }
        });
    }

    @Override
    public void setMute(boolean mute) {
        if (this.inited) {
            MainService.getPlayProxy().setMute(mute);
        }
    }

    @Override
    public void registerObservers() {
        // This object receives list, user info and configuration events; app events go to
        // appObserver.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, this);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP, this.appObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERINFO, this);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONF, this);
    }

    @Override
    public void unregisterObservers() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, this);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_APP, this.appObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERINFO, this);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONF, this);
        // Stops the shake sensor and forces a save of the state.
        ShakeShuffleSensor.getInstance().unregister();
        saveState(true);
    }

    @Override
    public void saveState(boolean immed) {
        long currentTime = System.currentTimeMillis();
        // saves at most once per second unless forced
        if ((this.configLoaded || this.curList != null) && (immed || currentTime - this.lastSaveTime >= 1000)) {
            this.lastSaveTime = currentTime;
            if (this.curList == null || TextUtils.isEmpty(this.curList.getName())) {
                ConfMgr.setIntValue("PlayControl", "CurMusicQuality", 0, false);
                ConfMgr.setStringValue("PlayControl", "CurListName", "", false);
                ConfMgr.setLongValue("PlayControl", "CurMusicPos", -1L, false);
                ConfMgr.setLongValue("PlayControl", "CurDuration", 0L, false);
                ConfMgr.setLongValue("PlayControl", "CurProgress", 0L, false);
            } else {
                ConfMgr.setStringValue("PlayControl", "CurListName", this.curList.getName(), false);
                if (this.curIndex == -1 || this.curMusic == null) {
                    ConfMgr.setIntValue("PlayControl", "CurMusicQuality", 0, false);
                    ConfMgr.setLongValue("PlayControl", "CurMusicPos", -1L, false);
                    ConfMgr.setLongValue("PlayControl", "CurDuration", 0L, false);
                    ConfMgr.setLongValue("PlayControl", "CurProgress", 0L, false);
                } else {
                    ConfMgr.setIntValue("PlayControl", "CurMusicQuality", this.curMusic.quality, false);
                    ConfMgr.setLongValue("PlayControl", "CurMusicPos", (long) this.curIndex, false);
                    ConfMgr.setLongValue("PlayControl", "CurDuration", (long) this.curDuration, false);
                    ConfMgr.setLongValue("PlayControl", "CurProgress", (long) this.curProgress, false);
                }
            }
            // The play mode is written by every save that passes the gate.
            ConfMgr.setLongValue("PlayControl", "PlayMode_v2", (long) this.playMode, false);
        }
    }

    /**
     * Sets the position to start from, then replays the current song; playMusic uses curProgress
     * only while the player is in INIT, otherwise the song starts at 0. Without a current song the
     * request goes through the list path, which starts the item from its beginning.
     */
    @Override
    public boolean playFrom(int position) {
        this.curProgress = position;
        if (this.curMusic != null) {
            return playMusic(this.curMusic);
        }
        return play(this.curList, this.curIndex, 0);
    }

    @Override
    public boolean appendList(MusicList list, int pos, int progress) {
        if (list == null) {
            return false;
        }
        if (ModMgr.getAudioAdMgr().isAdPlaying()) {
            return false;
        }
        // pos -1 in random mode takes the list and plays a random item instead of a given one.
        if (pos == -1 && this.playMode == 3) {
            resetRandom();
            this.curList = list;
            KwCarPlay.setNowPlayingListLoadComplete(true);
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
                @Override
                public void call() {
                    ((IPlayControlObserver) this.ob).IPlayControlObserver_ChangeCurList();
                }
            });
            playRandom(false);
            return true;
        } else if (pos >= list.size() || pos < 0) {
            return false;
        } else {
            // Only a different list, compared with equals, is replaced and announced; in random
            // mode its shuffle is rebuilt.
            if (!list.equals(this.curList)) {
                if (this.playMode == 3) {
                    resetRandom();
                }
                this.curList = list;
                KwCarPlay.setNowPlayingListLoadComplete(true);
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
                    @Override
                    public void call() {
                        ((IPlayControlObserver) this.ob).IPlayControlObserver_ChangeCurList();
                    }
                });
            }
            // A new play request ends any run of skips or failures.
            this.paidSkipCount = 0;
            this.failCount = 0;
            playStopped = false;
            // The song being replaced is logged as a user switch before logInfo moves to the new
            // one.
            this.logInfo.endType = 1;
            logPlayResult("playNow");
            Music music = list.get(pos);
            if (progress > -1) {
                this.curDuration = music.duration;
                this.curProgress = progress;
            }
            // The same song with no progress given keeps its stored position, such as the one
            // restored by loadState; any other song given no progress starts from 0.
            if (!(music == this.curMusic || progress >= 0)) {
                this.curDuration = 0;
                this.curProgress = 0;
            }
            boolean ret = playMusic(music);
            if (!ret) {
                return ret;
            }
            // playMusic has already used curProgress, so both values are cleared for the new song;
            // setPlayPosition fills them again.
            this.curDuration = 0;
            this.curProgress = 0;
            // curMusic changes only after a successful play, so a rejected song leaves the
            // previous one current.
            this.curMusic = music;
            this.logInfo.music = music;
            this.logInfo.list = this.curList;
            // Start time for the delay that onPlayStarted records.
            this.logInfo.startTime = System.currentTimeMillis();
            this.curIndex = pos;
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
                @Override
                public void call() {
                    ((IPlayControlObserver) this.ob).IPlayControlObserver_Play(PlayControlImpl.this.curMusic);
                }
            });
            return ret;
        }
    }

    /**
     * While the player is still in INIT and a song is current, the restored duration is returned
     * so a saved position can be shown; before init it returns 0.
     */
    @Override
    public int getDuration() {
        if (this.inited) {
            if (getStatus() != PlayProxy.Status.INIT || this.curMusic == null) {
                return MainService.getPlayProxy().getDuration();
            }
            return this.curDuration;
        }
        return 0;
    }

    /**
     * Follows the same rule as getDuration, for the position.
     */
    @Override
    public int getCurrentPos() {
        if (this.inited) {
            if (getStatus() != PlayProxy.Status.INIT || this.curMusic == null) {
                return MainService.getPlayProxy().getCurrentPos();
            }
            return this.curProgress;
        }
        return 0;
    }

    @Override
    public int getBufferingPos() {
        if (this.inited) {
            return MainService.getPlayProxy().getBufferPos();
        }
        return 0;
    }

    @Override
    public PlayProxy.Status getStatus() {
        // Reports INIT until init finishes; playMusic, getDuration and getCurrentPos treat INIT as
        // nothing played yet.
        if (this.inited) {
            return MainService.getPlayProxy().getStatus();
        }
        return PlayProxy.Status.INIT;
    }

    @Override
    public void seek(int pos) {
        if (this.inited) {
            MainService.getPlayProxy().seek(pos);
        }
    }

    /**
     * Next song on user request: in random mode (except on the 电台 list) the next shuffled item,
     * otherwise the next index, wrapping to 0. For example, index 4 of 5 items goes to 0. Returns
     * true whenever a list exists, even if nothing was started.
     */
    @Override
    public boolean playNext() {
        if (this.inited) {
            if (this.curList == null || this.curList.size() == 0) {
                ToastUtil.showDefault("当前无歌曲播放");
                return false;
            }
            if (!(this.playMode != 3 || "电台".equals(this.curList.getName()))) {
                playRandom(false);
            } else {
                int index = getCurrentIndex();
                if (index > -1 && index < this.curList.size()) {
                    if (index != this.curList.size() - 1) {
                        index++;
                    } else {
                        index = 0;
                    }
                    play(this.curList, index, 0);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Previous song on user request: the 电台 list only moves forward, random mode plays another
     * shuffled item, and other modes step back, wrapping to the last item. For example, index 0 of
     * 5 items goes to 4.
     */
    @Override
    public boolean playPre() {
        if (!this.inited) {
            return false;
        }
        if (this.curList == null || this.curList.size() == 0) {
            ToastUtil.showDefault("当前无歌曲播放");
            return false;
        } else if ("电台".equals(this.curList.getName())) {
            playNext();
            return true;
        } else {
            if (!(this.playMode != 3 || "电台".equals(this.curList.getName()))) {
                playRandom(false);
            } else {
                int index = getCurrentIndex();
                if (index > -1 && index < this.curList.size()) {
                    if (index != 0) {
                        index--;
                    } else {
                        index = this.curList.size() - 1;
                    }
                    play(this.curList, index, 0);
                }
            }
            return true;
        }
    }

    /**
     * Plays the item at randomPos in the shuffle and moves randomPos on. A missing or used-up
     * order is reshuffled first, so after the last entry a new round starts. isNext is passed to
     * the charge check as the automatic flag.
     */
    void playRandom(boolean isNext) {
        if (this.curList == null || this.curList.size() == 0) {
            LogMgr.debug("PlayControlImpl", "randPlayCurList,curlist == 0");
        }
        if (this.randomOrder == null || this.randomPos >= this.randomOrder.length) {
            shuffleOrder(this.curList.size());
        }
        if (!(this.randomOrder == null || this.randomPos >= this.randomOrder.length || this.randomOrder[this.randomPos] < 0)) {
            playListItem(this.curList, this.randomOrder[this.randomPos], isNext, 0);
            // randomPos moves on even when the charge check or the play request is rejected.
            this.randomPos++;
        }
    }

    @Override
    public boolean isMute() {
        if (this.inited) {
            return MainService.getPlayProxy().isMute();
        }
        return false;
    }

    /**
     * Resumes a paused song, replays the current index after a stop or at start-up, and returns
     * true when already playing or buffering. Returns false in any other state or when no song is
     * current.
     */
    @Override
    public boolean continuePlay() {
        if (this.inited) {
            if (this.curMusic == null) {
                ToastUtil.showDefault("当前无歌曲播放");
                return false;
            } else if (getStatus() == PlayProxy.Status.PAUSE) {
                return MainService.getPlayProxy().resume();
            } else {
                if (getStatus() == PlayProxy.Status.INIT || getStatus() == PlayProxy.Status.STOP) {
                    return play(this.curList, this.curIndex, 0);
                }
                if (getStatus() == PlayProxy.Status.PLAYING || getStatus() == PlayProxy.Status.BUFFERING) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Selects a list without playing it: pauses, clears the shuffle, song and index, and notifies
     * observers. Always returns true.
     */
    @Override
    public boolean playList(MusicList list) {
        // Makes the next logged end report a user result.
        this.userRequested = true;
        pause();
        resetRandom();
        this.curList = list;
        KwCarPlay.setNowPlayingListLoadComplete(true);
        this.curMusic = null;
        this.curIndex = -1;
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IPlayControlObserver) this.ob).IPlayControlObserver_ChangeCurList();
            }
        });
        return true;
    }

    @Override
    public boolean play(MusicList list, int pos, int mode) {
        return playListItem(list, pos, false, mode);
    }

    /**
     * Plays from a plain list: charge-checked like playListItem, but always through
     * PlayMusicHelper and never marked automatic.
     */
    @Override
    public boolean play(List list, int pos, int mode) {
        if (list == null) {
            return false;
        }
        if (MusicChargeManager.getInstance().checkListCharge(list, pos, -1, false, mode)) {
            return PlayMusicHelper.singlePlayMusics(list, pos, mode);
        }
        return false;
    }

    /**
     * Advances by play mode after a song ends or fails. On the 电台 list, whatever the mode, it
     * moves to the next index without wrapping and stops at the end.
     */
    @Override
    public void autoPlayNext() {
        if (this.curList == null || this.curList.size() == 0) {
            LogMgr.error("PlayControlImpl", "autoPlayNext current list error");
            return;
        }
        // the fail count survives the automatic switch to the next music
        int failCountBackup = this.failCount;
        int index;
        if ("电台".equals(this.curList.getName())) {
            index = getCurrentIndex();
            if (index > -1 && index < this.curList.size() - 1) {
                playListItem(this.curList, index + 1, true, 0);
            }
        } else if (this.playMode == 0) {
            // Mode 0 replays the same index from the start, unless the song failed, in which case
            // playback stops there.
            if (!this.curMusic.playFailed) {
                this.curDuration = 0;
                this.curProgress = 0;
                playListItem(this.curList, this.curIndex, true, 0);
            } else {
                return;
            }
        } else if (this.playMode == 1) {
            index = getCurrentIndex();
            if (index > -1 && index < this.curList.size() - 1) {
                playListItem(this.curList, index + 1, true, 0);
            } else if (index == this.curList.size() - 1 && this.curList.size() != 0) {
                this.curMusic = this.curList.get(0);
                refreshCurIndex();
                this.curProgress = 0;
                this.curDuration = 0;
                saveState(true);
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
                    @Override
                    public void call() {
                        ((IPlayControlObserver) this.ob).IPlayControlObserver_ReadyPlay(PlayControlImpl.this.curMusic);
                    }
                });
                KwCarPlay.sendPlayerStatusBroadcast(App.getInstance(), PlayProxy.Status.STOP.ordinal(), this.curMusic);
            }
        } else if (this.playMode == 2) {
            index = getCurrentIndex();
            if (index > -1 && index < this.curList.size()) {
                if (index != this.curList.size() - 1) {
                    index++;
                } else {
                    index = 0;
                }
                // Mode 2 wraps from the last index to 0.
                playListItem(this.curList, index, true, 0);
            }
        } else if (this.playMode == 3) {
            playRandom(true);
        }
        // appendList resets failCount to 0, so the saved value is put back; otherwise the count
        // would restart at every automatic skip.
        this.failCount = failCountBackup;
    }

    /**
     * Builds a fresh order of 0 to count-1 and swaps each position with a random one; for example,
     * count 3 starts as [0, 1, 2]. A count of 0 leaves the order unchanged.
     */
    void shuffleOrder(int count) {
        if (count != 0) {
            this.randomOrder = new int[count];
            this.randomPos = 0;
            for (int i = 0; i < count; i++) {
                this.randomOrder[i] = i;
            }
            for (int i = 0; i < count; i++) {
                int index = randomIndex(count);
                int tmp = this.randomOrder[i];
                this.randomOrder[i] = this.randomOrder[index];
                this.randomOrder[index] = tmp;
            }
        }
    }

    /**
     * Skips a song the user may not play (position is its index) and plays the one after it,
     * wrapping, or another shuffled item in random mode. After as many skips in a row as the list
     * has items (for example the 4th skip for 4 items), it shows a toast, resets the count and
     * returns false.
     */
    @Override
    public boolean skipMusic(int position) {
        if (!this.inited) {
            return false;
        }
        if (this.curList == null || this.curList.size() == 0) {
            ToastUtil.showDefault("当前无歌曲播放");
            return false;
        }
        this.paidSkipCount++;
        if (this.paidSkipCount >= this.curList.size()) {
            this.paidSkipCount = 0;
            ToastUtil.showDefault("当前播放列表都是付费歌曲！");
            return false;
        }
        if (!(this.playMode != 3 || "电台".equals(this.curList.getName()))) {
            // After playRandom, randomPos already points at the next entry, so this extra step
            // passes over one more shuffled entry.
            this.randomPos++;
            playRandom(true);
        } else if (position > -1 && position < this.curList.size()) {
            int i;
            if (position != this.curList.size() - 1) {
                i = position + 1;
            } else {
                i = 0;
            }
            playListItem(this.curList, i, true, 0);
        }
        return true;
    }

    /**
     * Finds the index of curMusic in curList. A song no longer in the list is dropped and the
     * index becomes -1; without a list both are cleared.
     */
    void refreshCurIndex() {
        if (this.curList != null) {
            this.curIndex = this.curList.indexOfMusic(this.curMusic);
            if (this.curIndex == -1) {
                this.curMusic = null;
                return;
            }
            return;
        }
        this.curMusic = null;
        this.curIndex = -1;
    }

    @Override
    public void notifyPause() {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IPlayControlObserver) this.ob).IPlayControlObserver_Pause();
            }
        });
    }

    @Override
    public void notifyContinue() {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IPlayControlObserver) this.ob).IPlayControlObserver_Continue();
            }
        });
    }

    @Override
    public void notifyPreStart(final boolean isPreStart) {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IPlayControlObserver) this.ob).IPlayControlObserver_PreSart(PlayControlImpl.this.curMusic, isPreStart);
            }
        });
    }

    /**
     * Any prefetch is cancelled only when an order existed, since in random mode the prefetched
     * song came from that order.
     */
    void resetRandom() {
        if (this.randomOrder != null) {
            cancelPrefetch();
        }
        this.randomOrder = null;
    }

    /**
     * Prefetches the item autoPlayNext() would play next: none in mode 0, no wrap in mode 1 or the 电台
     * list, and a wrap in mode 2. Mode 3 reads randomOrder[randomPos] without advancing it. Items
     * with rid 0 are not prefetched, nor the song now playing (its own play task fetches it).
     */
    void prefetchNext() {
        Music music = null;
        int nextindex;
        if (this.playMode == 1 || (this.curList != null && "电台".equals(this.curList.getName()))) {
            nextindex = getCurrentIndex();
            if (nextindex > -1 && nextindex < this.curList.size() - 1 && this.curList.size() > 1) {
                music = this.curList.get(nextindex + 1);
            }
        } else if (this.playMode == 2) {
            nextindex = getCurrentIndex();
            if (nextindex > -1 && nextindex < this.curList.size()) {
                if (nextindex < this.curList.size() - 1) {
                    nextindex++;
                } else {
                    nextindex = 0;
                }
                music = this.curList.get(nextindex);
            }
        } else if (this.playMode == 3 && this.randomOrder != null && this.randomPos < this.randomOrder.length && this.randomOrder[this.randomPos] < this.curList.size()) {
            music = this.curList.get(this.randomOrder[this.randomPos]);
        }
        if (music != null && music.rid != 0 && (this.curMusic == null || music.rid != this.curMusic.rid)) {
            MainService.getPlayProxy().prefetch(music);
            LogMgr.debug("PlayControlImpl", "prefetch music :" + music.name);
        }
    }

    void cancelPrefetch() {
        MainService.getPlayProxy().cancelPrefetch();
    }

    /**
     * Restores the state written by saveState, in this order: mode, list, index, music, quality,
     * duration, progress. configLoaded is set only when this reaches the end. If the saved list or
     * item is missing, the early returns leave it false, and saveState then writes only once a list
     * is current.
     */
    void loadState() {
        // The mode is read and broadcast before the list checks, so it is restored even when the
        // list or item is missing.
        this.playMode = (int) ConfMgr.getLongValue("PlayControl", "PlayMode_v2", 2L);
        String listName = ConfMgr.getStringValue("PlayControl", "CurListName", "");
        LogMgr.info("升级", "curlist:" + listName);
        KwCarPlay.sendPlayerModeBroadcast(App.getInstance(), this.playMode);
        if (!TextUtils.isEmpty(listName)) {
            // The list is looked up by its saved name, and load-complete is announced even if no
            // list is found.
            this.curList = ModMgr.getListMgr().getList(listName);
            KwCarPlay.setNowPlayingListLoadComplete(true);
            if (this.curList == null) {
                return;
            }
            this.curIndex = (int) ConfMgr.getLongValue("PlayControl", "CurMusicPos", -1L);
            updateCurMusic();
            if (this.curMusic == null) {
                return;
            }
            this.curMusic.quality = ConfMgr.getIntValue("PlayControl", "CurMusicQuality", 0);
            // When a key is absent, the current field value is kept.
            this.curDuration = (int) ConfMgr.getLongValue("PlayControl", "CurDuration", (long) this.curDuration);
            this.curProgress = (int) ConfMgr.getLongValue("PlayControl", "CurProgress", (long) this.curProgress);
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
                @Override
                public void call() {
                    ((IPlayControlObserver) this.ob).IPlayControlObserver_ReadyPlay(PlayControlImpl.this.curMusic);
                }
            });
        }
        this.configLoaded = true;
        // Broadcasts a STOP status with the restored song, which is null when no list name was
        // saved.
        KwCarPlay.sendPlayerStatusBroadcast(App.getInstance(), PlayProxy.Status.STOP.ordinal(), this.curMusic);
    }

    /**
     * Sets curMusic from curIndex; an index outside the list, or no list at all, sets them to null
     * and -1.
     */
    void updateCurMusic() {
        int size;
        if (this.curList == null) {
            size = 0;
        } else {
            size = this.curList.size();
        }
        LogMgr.error("PlayDebug", new StringBuilder().append("curPlayList size: ").append(size).toString());
        if (this.curList == null || this.curIndex >= this.curList.size() || this.curIndex <= -1) {
            this.curMusic = null;
            this.curIndex = -1;
            return;
        }
        this.curMusic = this.curList.get(this.curIndex);
    }

    /**
     * Empty hook, called when init finishes and when the app comes to the foreground.
     */
    void onResumeHook() {
    }

    /**
     * Empty hook, called once when init finishes.
     */
    final void initHook() {
    }

    @Override
    public void notifyBuffering() {
        // Counts stalls for the play log and records when this one began.
        this.logInfo.blockCount++;
        this.logInfo.blockStartTime = System.currentTimeMillis();
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IPlayControlObserver) this.ob).IPlayControlObserver_WaitForBuffering();
            }
        });
    }

    @Override
    public void notifyBufferingFinish() {
        // Adds the length of this stall to the total; for example, a start at 5000 and a finish at
        // 5800 add 800 ms.
        long elapsed = System.currentTimeMillis() - this.logInfo.blockStartTime;
        this.logInfo.blockTime = (int) (elapsed + this.logInfo.blockTime);
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAYCONTROL, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IPlayControlObserver) this.ob).IPlayControlObserver_WaitForBufferingFinish();
            }
        });
    }

    @Override
    public void onShake(int count) {
        LogMgr.debug("PlayControlImpl", "shake ");
        // A shake skips to the next song only while playing; the shake count is not used.
        if (getStatus() == PlayProxy.Status.PLAYING) {
            playNext();
        }
    }

    @Override
    public void IConfigMgrObserver_UpdateFinish(boolean isChanged) {
    }

    @Override
    public void IConfigMgrObserver_ItemChanged(String key, String newValue) {
    }

    @Override
    public void IListObserver_startLoad() {
    }

    @Override
    public void IListObserver_loadComplete() {
        // Acts only while waiting for login and once the user is no longer logging in; loadState
        // then restores the state unless a list is already current.
        if (!this.waitingLogin || ModMgr.getUserInfoMgr().getLoginState() == UserInfo.STATE_LOGGING) {
            return;
        }
        this.waitingLogin = false;
        if (this.curList == null) {
            LogMgr.error("PlayDebug", "IListObserver_loadComplete load data");
            loadState();
        }
    }

    @Override
    public void IListObserver_initComplete() {
        // A stored login_sid means a login will follow, so loading waits for the list load after
        // it.
        if (!TextUtils.isEmpty(ConfMgr.getStringValue("", "login_sid", ""))) {
            this.waitingLogin = true;
        }
        if (!this.waitingLogin) {
            loadState();
            LogMgr.error("PlayDebug", "IListObserver_initComplete load data");
        }
    }

    @Override
    public void IListObserver_insertList(String id) {
    }

    @Override
    public void IListObserver_deleteList(String id) {
        // Lists are identified by name here; deleting the current list clears it and pauses
        // playback.
        if (this.curList != null && this.curList.getName().equals(id)) {
            clearCurList();
        }
    }

    @Override
    public void IListObserver_updateMusic(String listName, List removed, List inserted) {
        // Keeps curMusic and curIndex in step after songs are removed from or inserted into the
        // current list.
        if (this.curList != null && this.curList.getName().equals(listName)) {
            if (this.playMode == 3) {
                resetRandom();
            }
            if (this.curMusic != null) {
                // Looks the song up by indexOfMusic, then by indexOf; if it is found, only the
                // index and song object are refreshed, and playback goes on.
                int index = this.curList.indexOfMusic(this.curMusic);
                if (index == -1) {
                    index = this.curList.indexOf(this.curMusic);
                }
                if (index != -1) {
                    this.curMusic = this.curList.get(index);
                    this.curIndex = index;
                    return;
                }
                int i;
                try {
                    // A lookup that throws, for example on a null removed list, counts as not
                    // removed.
                    i = removed.indexOf(this.curMusic);
                } catch (Exception e) {
                    e.printStackTrace();
                    i = -1;
                }
                if (i != -1) {
                    pause();
                    if (this.curList.isListEmpty()) {
                        clearCurList();
                    } else if ("电台".equals(this.curList.getName()) || this.playMode != 3) {
                        // The index moves back by the song's position in the removed list,
                        // wrapping to 0 past the end, and that item then plays. For example,
                        // curIndex 5 with the song third in removed gives 3.
                        this.curIndex -= i;
                        if (this.curIndex >= this.curList.size()) {
                            this.curIndex = 0;
                        }
                        updateCurMusic();
                        play(this.curList, this.curIndex, 0);
                    } else {
                        // Random mode plays another shuffled item from the new order that
                        // resetRandom above made necessary.
                        playRandom(false);
                    }
                } else {
                    // The song vanished without being in the removed list, so nothing changes.
                    LogMgr.error("PlayControlImpl", "List change,current music missed,next music can't be find!");
                }
            }
        }
    }

    @Override
    public void IListObserver_changeName(String oldId, String news) {
    }

    @Override
    public void IListObserver_insertOverflow(String id) {
    }

    @Override
    public void IUserInfoMgrObserver_OnSendRegSms(boolean succ, String msg, String path) {
    }

    @Override
    public void IUserInfoMgrObserver_OnReg(boolean succ, String msg, String path) {
    }

    @Override
    public void IUserInfoMgrObserver_OnLogin(boolean succ, String msg, String path) {
        // With auto-login on, state loading keeps waiting for the list load after login.
        this.waitingLogin = ConfMgr.getBooleanValue("", "login_auto_login", false);
        // A successful login without auto-login drops a current list whose type is a user list
        // type.
        if (!this.waitingLogin && this.curList != null && succ && ListType.USER_LIST_TYPES.contains(this.curList.getType())) {
            clearCurList();
        }
    }

    @Override
    public void IUserInfoMgrObserver_OnUserStatusChange(boolean forceLogin, String msg) {
    }

    @Override
    public void IUserInfoMgrObserver_OnLogout(boolean succ, String msg, int type) {
        // A successful logout drops a current list whose type is a user list type.
        if (this.curList != null && succ && ListType.USER_LIST_TYPES.contains(this.curList.getType())) {
            clearCurList();
        }
    }

    @Override
    public void IUserInfoMgrObserver_CacheCompletly(UserInfo userInfo) {
    }

    @Override
    public void IUserInfoMgrObserver_FreshUserVip() {
    }

    @Override
    public void IUserInfoMgrObserver_UserChange(int uid) {
    }

    @Override
    public void alreadyInLogin() {
    }

    @Override
    public void beforeLogout(int type) {
    }

    @Override
    public void bindPhoneSuccess(UserInfo userInfo) {
    }

    /**
     * What the play log records of the song now playing; times in milliseconds.
     */
    static class LogInfo {
        Music music;
        MusicList list;
        int blockCount;
        /**
         * Total stall time in ms, summed by notifyBufferingFinish; blockStartTime is when the
         * current stall began.
         */
        int blockTime;
        long blockStartTime;
        /**
         * Time from the play request to the start, set in onPlayStarted.
         */
        long delay;
        /**
         * How the song ended: 0 for a stop, 1 when replaced by the user, 2 for a failure; for 2,
         * errorCode holds the PlayDelegate.ErrorCode ordinal.
         */
        int endType;
        int errorCode;
        long startTime;
        /**
         * Estimated play time, set once for the first song; it is logged as PT when curProgress is
         * 0.
         */
        int playTime;
        /**
         * Set once the first song's play time has been estimated, so later songs skip that step.
         */
        boolean firstMusicLogged;
    }
}
