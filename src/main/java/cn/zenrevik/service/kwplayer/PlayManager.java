/*
 * Singleton that owns one IjkPlayerPlayCtrl, sends play requests to local or network playback, and
 * ties playback to audio focus, phone calls, music-stream volume and audio effects. init must run
 * first: it stores the thread handler, fetches AudioManager, requests focus and registers the call
 * listener, and the volume and focus methods dereference audioMgr. The two listener classes call
 * back into onLostAudioFocus, onGainAudioFocus, lowerVolume and resumeVolume, which share the
 * pauseBy* and lowerVolumeByFocusChange flags. Delegate notifications are posted through
 * MessageManager.asyncRun rather than called inline. The prefetch fields track one background
 * download and its cache file.
 */
package cn.zenrevik.service.kwplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.SDCardUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.core.messagemgr.ThreadMessageHandler;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.KwCarPlay;
import cn.zenrevik.mod.audioeffect.AudioEffectParam;
import cn.zenrevik.mod.audioeffect.EqualizerItem;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.mod.vipnew.VipEncryptUtil;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.IjkPlayerPlayCtrl;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayProxy.PlayLogInfo;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.service.remote.kwplayer.CarEffxParams;

public final class PlayManager {
	private static final String TAG = "PlayManager";

	/**
	 * Sets both the sound3DParam array size and the exact string length that set3DSoundParam
	 * accepts.
	 */
	public static final int CHANNEL_COUNT = 7;
	
	/**
	 * Created eagerly; the private constructor leaves every field at its default until init runs.
	 */
	private static PlayManager instance = new PlayManager();
	
	private PlayManager() {
		
	}
	
	PlayDelegate delegate;
	/**
	 * Null until the first play, so each status, position and transport method checks it before
	 * calling through.
	 */
	private IPlayCtrl curentPlayCtrl;
	/**
	 * Built lazily by useIjkPlayCtrl and then reused; effect setters reach it only once it exists.
	 */
	private IjkPlayerPlayCtrl ijkPlayerPlayCtrl;
	private ThreadMessageHandler threadHandler;
	private AudioManager audioMgr;
	private int maxVolume;
	/**
	 * The level restored on unmute; setVolume also writes it, so unmuting returns to the last
	 * level set.
	 */
	private int volumeBeforeMute;
	/**
	 * Passed to the controller when it is created, so effect values stored before the first play
	 * still reach it.
	 */
	private AudioEffectParam effectParam = new AudioEffectParam();
	
	/**
	 * One flag per channel, all false until set3DSoundParam parses a string.
	 */
	private boolean[] sound3DParam = new boolean[CHANNEL_COUNT];
	
	private PlayManager$KwOnAudioFocusChangeListener onAudioFocusChangeListener;
	
	private PhoneStateListener phoneStateListener;
	
	@TargetApi(8)
	private void requestAudioFocus() {
		// Clearing both auto-resume flags here means a pause left from an earlier loss is not
		// resumed later.
		setNoRecoverPause();
		try {
			if (onAudioFocusChangeListener == null) {
				onAudioFocusChangeListener = new PlayManager$KwOnAudioFocusChangeListener(this);
			}
			// A refused request is retried once with the same arguments; the retry's result is not
			// checked, and any exception is swallowed.
			int result = audioMgr.requestAudioFocus(onAudioFocusChangeListener,
					AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				// could not get audio focus.
				audioMgr.requestAudioFocus(onAudioFocusChangeListener,
						AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			}
		} catch (Throwable e) {
		}
	}
	
	@TargetApi(8)
	final void abandonAudioFocus() {
		if (onAudioFocusChangeListener != null) {
			// Nulling the listener makes the next requestAudioFocus create and register a new one.
			audioMgr.abandonAudioFocus(onAudioFocusChangeListener);
			onAudioFocusChangeListener = null;
		}
	}
	
	final void onLostAudioFocus(boolean phoneState) {
		// Before the first play there is nothing to pause, so focus and call events are ignored.
		if (this.playCtrl() == null) return;
		
		boolean isPlaying = playCtrl().getStatus() == Status.PLAYING
				|| playCtrl().getStatus() == Status.BUFFERING;
		// Only a track that was playing or buffering gets marked, so a loss while already paused
		// never triggers a later auto-resume; phoneState chooses which reason flag is set.
		if (isPlaying) {
			pause();
			KwCarPlay.resetReceiverPause();
			if (!phoneState)
				pauseByFocusChange = true;
			else
				pauseByPhoneCall = true;
		}
	}

	final void onGainAudioFocus(boolean phoneState) {
		if (this.playCtrl() == null) return;
		// Resumes only for the reason that caused the pause. Example: a call rings during playback
		// and sets pauseByPhoneCall; a focus gain with phoneState false then does nothing, and
		// only the idle call state resumes.
		if ((pauseByFocusChange && !phoneState)
			|| (phoneState && pauseByPhoneCall)
		) {
			// Both flags are cleared before resuming, so each pause is resumed at most once;
			// resume is skipped while KwCarPlay.isReceiverPause() is true.
			setNoRecoverPause();
			if (!KwCarPlay.isReceiverPause()) {
				resume();
			}
		}
	}
	
	private boolean pauseByFocusChange = false;
	private boolean pauseByPhoneCall = false;

	final void lowerVolume() {
		if (isPlayOrBuffering()) {
			lowerVolumeByFocusChange = true;
			try {
				// The flag is set before the call, so a later gain still runs resumeVolume even if
				// setVolume throws; both channels drop to 30, and resumeVolume sets them back to
				// 100.
				curentPlayCtrl.setVolume(30, 30);
			} catch (Exception e) {}
		}
	}
	boolean lowerVolumeByFocusChange = false;

	final void resumeVolume() {
		// The flag is cleared even when nothing is playing, so an old duck cannot affect a later
		// gain.
		lowerVolumeByFocusChange = false;
		if (isPlayOrBuffering()) {
			try {
				curentPlayCtrl.setVolume(100, 100);
			} catch (Exception e) {}
		}
	}
	
	public void init(ThreadMessageHandler threadHandler) {
		this.threadHandler = threadHandler;
		audioMgr = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);  
		// Read once here; getMaxVolume returns this cached value and setVolume uses it as its
		// upper bound.
		maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		requestAudioFocus();
		
		TelephonyManager manager = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			if (phoneStateListener == null) {
				phoneStateListener = new PlayManager$KwPhoneStateListener(this);
			}
			// A failure to register is ignored, and playback then runs without call handling.
			manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
		}
	}
	
	public void setNoRecoverPause() {
		pauseByFocusChange = false;
		pauseByPhoneCall = false;
	}
	
	public static PlayManager getInstance() {
		return instance;
	}
	
	public int getVolume() {
		return audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public int getMaxVolume() {
		return maxVolume;
	}
	
	/**
	 * Mute here means a stream level of 0, not the system mute flag.
	 */
	public boolean isMute() {
		return getVolume() == 0;
	}

	private IPlayCtrl playCtrl() {
	    return curentPlayCtrl;
	}

    private void deletePrefetchFile() {
        // Deletes the cached prefetch file if present and resets all three prefetch fields.
        if (KwFileUtils.isExist(prefetchFile)) {
            DownCacheMgr.deleteCacheFile(prefetchFile);
        }
        prefetchID = -1;
        prefetchRid = -1;
        prefetchFile = null;
    }

    /**
     * Maps downloader codes one to one onto player codes; OTHERS and any unmatched value become
     * OTHERDOWNERR.
     */
    private ErrorCode downErr2playErr(DownloadDelegate.ErrorCode code) {
        ErrorCode playErr;
        switch (code) {
            case SUCCESS:
                playErr = ErrorCode.SUCCESS;
                break;
            case ANTISTEALING_FAILED:
                playErr = ErrorCode.NETWORK_ERROR_ANTISTEALING;
                break;
            case NO_NET:
                playErr = ErrorCode.NO_NETWORK;
                break;
            case NET_ERROR:
                playErr = ErrorCode.NETWORK_ERROR_DOWNERR;
                break;
            case IO_ERROR:
                playErr = ErrorCode.IO_ERROR;
                break;
            case NO_SDCARD:
                playErr = ErrorCode.NO_SDCARD;
                break;
            case NOSPACE:
                playErr = ErrorCode.NO_SPACE;
                break;
            case ONLYWIFI:
                playErr = ErrorCode.ONLYWIFI;
                break;
            case OTHERS:
                playErr = ErrorCode.OTHERDOWNERR;
                break;
            default:
                playErr = ErrorCode.OTHERDOWNERR;
                break;
        }
        return playErr;
    }

    private void playNet(Music music, boolean prefetchTask, final int startPos) {
        useIjkPlayCtrl();
        // The cache check changes only the toast text and the notifyPreStart flag; both paths hand
        // the same Music to the controller.
        boolean fromCache = MainService.getDownloadProxy().isCached(music,
                DownloadProxy.Quality.Q_AUTO);
        notifyPreStart(fromCache);
        if (fromCache) {
            ToastUtil.showDefault("正在播放本地歌曲：" + music.name);
        } else {
            ToastUtil.showDefault("正在播放：" + music.name);
        }
        ErrorCode errCode;

        errCode = playCtrl().play(music, prefetchTask, startPos);
        if (errCode != ErrorCode.SUCCESS) {
            notifyError(errCode);
        }
    }

    private void playLocal(Music music, boolean prefetchTask, final int startPos) {
        useIjkPlayCtrl();
        notifyPreStart(true);
        ToastUtil.showDefault("正在播放：" + music.name);
        ErrorCode errCode = playCtrl().play(music, prefetchTask, startPos);
        if (errCode != ErrorCode.SUCCESS) {
            // A local file that fails to play falls back to streaming when the rid is above 0;
            // otherwise the local error is reported.
            if (music.rid > 0) {
                playNet(music, prefetchTask, startPos);
            } else {
                notifyError(errCode);
            }
        }
    }

    private void useIjkPlayCtrl() {
        if (ijkPlayerPlayCtrl == null) {
            ijkPlayerPlayCtrl = new IjkPlayerPlayCtrl();
            ijkPlayerPlayCtrl.setMessageHandler(threadHandler);
            ijkPlayerPlayCtrl.setDelegate(delegate);
            ijkPlayerPlayCtrl.setEffectParam(effectParam);
        }
        curentPlayCtrl = ijkPlayerPlayCtrl;
    }
	
	/**
	 * Failures reach the delegate asynchronously; if the delegate is null when the runner
	 * executes, the error is dropped.
	 */
	protected void notifyError(final ErrorCode errCode) {
		MessageManager.getInstance().asyncRun(new Runner() {
			public void call() {
				if (delegate != null) {
					delegate.onPlayFailed(errCode, true);
				}
			}
		});
	}

	/**
	 * The delegate is checked when the runner executes, not when it is posted.
	 */
	private void notifyPreStart(final boolean isLocalMusic) {
		MessageManager.getInstance().asyncRun(new Runner() {
			public void call() {
				if (delegate != null) {
					// The delegate gets the inverted flag, so true means the song is not local.
					delegate.notifyPreStart(!isLocalMusic);
				}
			}
		});
	}

	public int getCurrentPos() {
		return playCtrl() == null ? 0 : playCtrl().getCurrentPos();
	}
	
	public int getBufferPos() {
		return playCtrl() == null ? 0 : playCtrl().getBufferPos();
	}
	
	public int getPreparingPercent() {
		return playCtrl() == null ? 0 : playCtrl().getPreparingPercent();
	}
	
	public int getDuration() {
		return playCtrl() == null ? 0 : playCtrl().getDuration();
	}

	public Status getStatus() {
		// With no controller yet, status reads INIT and the position getters return 0.
		return playCtrl() == null ? Status.INIT : playCtrl().getStatus();
	}

	public void play(Music music, boolean prefetchTask, final int startPos) {
		if (playCtrl() != null) {
			// The previous track is stopped before focus is requested, and requestAudioFocus also
			// clears both auto-resume flags.
			playCtrl().stop(false);
		}
		requestAudioFocus();
		if (!SDCardUtils.isAvaliable()) {// 没有sd卡
			notifyError(ErrorCode.NO_SDCARD);
			return;
		}
		if (!music.hasCopyright()) {
			notifyError(ErrorCode.NO_COPY_RIGHT);
			return;
		}
		// An exception from the rights check is ignored, and playback goes on.
		try {
			if (!canPlayByUser(music.rid, music.vipType)) {
				notifyError(ErrorCode.NOT_VIP_USER);
				return;
			}
		} catch (Exception e) {
		}
		// The local file is used unless forceOnline is set; otherwise streaming needs an rid above
		// 0.
		if (!music.forceOnline && KwFileUtils.isExist(music.filePath)) {
			playLocal(music, prefetchTask, startPos);
		} else {
			if (music.rid > 0) {
				playNet(music, prefetchTask, startPos);
			} else {
				notifyError(ErrorCode.FILENOTEXIST);// 没有 RID，不能取联网
			}
		}
		// 删除预取文件
		if (prefetchRid != -1 &&  music.rid != prefetchRid) {
			deletePrefetchFile();
		}

	}

	public void pause() {
		if (playCtrl() != null) {
			if (playCtrl().getStatus() == Status.PLAYING
					|| playCtrl().getStatus() == Status.BUFFERING) {
				playCtrl().pause();
			}
		}
	}
	
	public void resume() {
		if (playCtrl() != null) {
			// Only a paused track resumes, and focus is requested before playback restarts.
			if (playCtrl().getStatus() == Status.PAUSE) {
				requestAudioFocus();
				playCtrl().resume();
			}
		}
	}
	
	public void stop() {
		if (playCtrl() != null) {
			playCtrl().stop(true);
		}
	}
	
	public void seek(int milliSecond) {
		if (playCtrl() != null) {
			playCtrl().seek(milliSecond);
		} else {
			// With no controller yet, the seek goes to ModMgr.getPlayControl().playFrom instead.
			ModMgr.getPlayControl().playFrom(milliSecond);
		}
	}

	/**
	 * Path of the prefetched cache file; prefetchDelegate sets it and deletePrefetchFile clears
	 * it.
	 */
	String prefetchFile;
	
	public void prefetch(Music music) {
		// Nothing is prefetched for a song already on disk, for an rid of 0 or less, or when
		// NetworkStateUtil.isOnlyWifiConnect() is true.
		if (KwFileUtils.isExist(music.filePath)
			|| NetworkStateUtil.isOnlyWifiConnect()
			|| music.rid <= 0
		) {
			//不再预取
			return;
		} 
		
		LogMgr.info(TAG, "prefetch:" + music.name);
		prefetchRid = music.rid;
		// The music_quality_when_play setting is used as an index into
		// DownloadProxy.Quality.values(), so it must stay within that enum's range.
		long preRateValue = ConfMgr.getLongValue("", "music_quality_when_play", (long) SettingsDefualtValueUtls.getListenMode());
		// The task id is kept so canclePrefetch can remove the task; callbacks are delivered on
		// the thread handler's Handler.
		prefetchID = MainService.getDownloadProxy().addTask(music,
				DownloadProxy.DownType.PREFETCH,
				DownloadProxy.Quality.values()[(int)preRateValue], prefetchDelegate, threadHandler.getHandler());
	}	

	public void canclePrefetch() {
		// Only a running task is removed, and prefetchRid is reset either way.
		if (prefetchID > -1) {
			MainService.getDownloadProxy().removeTask(prefetchID, false); 
			prefetchID = -1;
		}
		prefetchRid = -1;
	}

	/**
	 * -1 means no prefetch task is running; the delegate resets it when a task finishes.
	 */
	int prefetchID = -1;
	private long prefetchRid = -1;
	private DownloadDelegate prefetchDelegate = new DownloadDelegate() {

		@Override		
		public void DownloadDelegate_Finish(int id, ErrorCode errCode,
				String path, Music music) {
			// The path is recorded only for files DownCacheMgr.isCacheFile accepts, at start and
			// again on success, so deletePrefetchFile only targets such files.
			if (errCode == ErrorCode.SUCCESS && DownCacheMgr.isCacheFile(path)) {
				prefetchFile = path;
			}
			// Cleared on every finish, including a failed one.
			prefetchID = -1;
		}

		public void DownloadDelegate_Progress(int id, int downsize,
				int cursize, float cost) {
		}

		public void DownloadDelegate_Start(int id, String url,
				String path, int isLocal, int filesize, int duration, DataSrc src) {
			if (DownCacheMgr.isCacheFile(path)) {
				prefetchFile = path;
			}
		}
	};
	
	public void setDelegate(PlayDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Acts only on a real change. Muting saves the current level; unmuting restores
	 * volumeBeforeMute, or raises the volume one step when no level was saved.
	 */
	public void setMute(boolean isMute) {
		boolean isMuteOld = isMute();
		if (isMute != isMuteOld) {
			if (isMute) {
				volumeBeforeMute = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			} else {
				audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, false);
				if (volumeBeforeMute > 0) {
					audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBeforeMute, 0);
				} else {
					audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
				}
			}

			MessageManager.getInstance().asyncRun(new Runner() {

				@Override
				public void call() {
					if (delegate != null) {
						delegate.notifyMute(isMute);
					}
				}
			});
		}
	}

	public void setVolume(final int volume) {
		// Values outside 0..maxVolume and the current level are ignored. Example with maxVolume
		// 15: going from 0 to 8 first calls setMute(false), which restores 8, and then sets 8.
		// Going from 5 to 0 calls setMute(true), which saves 5 and drops the stream to 0.
		if (volume >= 0 && volume <= maxVolume && volume != getVolume()) {
			boolean isMuteOld = isMute();
			// Stored before setMute, so an unmute restores the requested level directly; a mute
			// overwrites it with the level being left.
			volumeBeforeMute = volume;
			if (volume > 0 == isMuteOld) {
				setMute(!isMuteOld);
			}
			// FLAG_PLAY_SOUND has the system play its feedback sound for the change.
			audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);

			MessageManager.getInstance().asyncRun(new Runner() {

				@Override
				public void call() {
					if (delegate != null) {
						delegate.notifyVolume(volume);
					}
				}
			});
		}
	}
	
	public void updateVolume() {
		// Mute state and level are read when the runner executes, not when it is posted.
		MessageManager.getInstance().asyncRun(new Runner() {

			@Override
			public void call() {
				if (delegate != null) {
					delegate.notifyMute(isMute());
					delegate.notifyVolume(getVolume());
				}
			}
		});
	}
	
	public void setAudioEffect(int effectType) {
		setBassVolume(effectType);
		setEffectType(effectType);
	}
	
	public void setCarEffect(int carType, CarEffxParams carParams) {
		setBassVolume(carType);
		setCarEffectType(carType, carParams);
	}
	
	private int lastDstVolume = 80;
	private int lastEffectType = 0;
	
	// effect type 2 toggles the "bassreset" config flag
	private void setBassVolume(int type) {
		// Acts only when the type changes. Example: 0 to 2 clears bassreset if it was true, 2 to 5
		// sets it back to true, and 0 to 5 leaves it alone.
		if (lastEffectType != type) {
			boolean isFirstTimeBass = ConfMgr.getBooleanValue("audioeffect", "bassreset", true);
			if (type == 2 && isFirstTimeBass) {
				ConfMgr.setBooleanValue("audioeffect", "bassreset", false, false);
			} else if (lastEffectType == 2){
				ConfMgr.setBooleanValue("audioeffect", "bassreset", true, false);
			}
			lastEffectType = type;
		}
	}
	
	public void set3DSoundEnable(boolean enable) {
		if (ijkPlayerPlayCtrl != null) {
			ijkPlayerPlayCtrl.setEffectOn(enable);
		}
	}

	public void set3DSoundChannel(int channelId, boolean enable) {
		if (ijkPlayerPlayCtrl != null) {
			ijkPlayerPlayCtrl.setEffectEnabled(channelId, enable);
		}
	}

	public void set3DSoundParam(String param) {
		// An empty string or one of the wrong length clears every channel. Otherwise a '1' at
		// index i enables channel i and any other character disables it; for example "1010000"
		// enables channels 0 and 2.
		if (TextUtils.isEmpty(param) || param.length() != CHANNEL_COUNT) {
			for (int i = 0; i < CHANNEL_COUNT; ++i) {
				sound3DParam[i] = false;
			}
		} else {
			for (int i = 0; i < CHANNEL_COUNT; ++i) {
				sound3DParam[i] = ('1' == param.charAt(i));
			}
		}
	}
	
	private boolean canPlayByUser(long rid, int reson) {
		
		// Being online is enough to play; offline, the answer comes from
		// VipEncryptUtil.canPlayOffline with the song's rid and vipType.
		return NetworkStateUtil.isAvaliable()
			|| VipEncryptUtil.canPlayOffline(rid, reson);
	}

	public void setEffectType(int effectType) {
		// Each effect setter stores its value in effectParam, which a new controller receives, and
		// applies it at once only when a controller already exists.
		effectParam.effectType = effectType;
		if (ijkPlayerPlayCtrl != null) {
			ijkPlayerPlayCtrl.setPosition(effectType);
		}
	}
	
	public void setEqulizer(EqualizerItem item) {
		effectParam.equalizer = item;
		if (ijkPlayerPlayCtrl != null) {
			ijkPlayerPlayCtrl.setEqParam(item);
		}
	}
	
	public void setBassStrength(short strength) {
		effectParam.bassStrength = strength;
		if (ijkPlayerPlayCtrl != null) {
			ijkPlayerPlayCtrl.setEffectStrength(strength);
		}
	}
	
	public void setVirtualizerStrength(short strength) {
		effectParam.virtualizerStrength = strength;
		if (ijkPlayerPlayCtrl != null) {
			ijkPlayerPlayCtrl.setEffectLevel(strength);
		}
	}
	
	public void setVoiceBalance(int leftValue, int rightValue) {
		effectParam.leftBalance = leftValue;
		effectParam.rightBalance = rightValue;
		if (ijkPlayerPlayCtrl != null) {
			ijkPlayerPlayCtrl.setEqBandGain(leftValue, rightValue);
		}
	}
	
	public void setCarEffectType(int carType, CarEffxParams carParams) {
		// Car effects share effectType with setEffectType, so whichever setter runs last decides
		// the value in effectParam.
		effectParam.effectType = carType;
		effectParam.carParams = carParams;
		if (ijkPlayerPlayCtrl != null) {
			ijkPlayerPlayCtrl.setCarEffect(carType, carParams);
		}
	}
	
	public void setStrength(short strength) {
		// Not stored in effectParam, so the value reaches only a controller that already exists.
		if (ijkPlayerPlayCtrl != null) {
			ijkPlayerPlayCtrl.setStrength(strength);
		}
	}
	
	/**
	 * Before the first controller exists (a play that failed early) the info stays empty.
	 */
	public PlayLogInfo getPlayLogInfo() {
		PlayLogInfo info = new PlayLogInfo();
		if (playCtrl() != null) playCtrl().getPlayLogInfo(info);
		return info;
	}
	
	private boolean isPlayOrBuffering() {
		return playCtrl() != null
				&& (playCtrl().getStatus() == Status.PLAYING
				|| playCtrl().getStatus() == Status.BUFFERING);
	}
	
	public void release() {
		// Focus is abandoned while audioMgr is still set, then the delegate and both controller
		// references are dropped and the call listener is unregistered; init must run again before
		// any volume or focus call.
		abandonAudioFocus();
		setDelegate(null);
		ijkPlayerPlayCtrl = null;
		curentPlayCtrl = null;
		audioMgr = null;
		if (phoneStateListener != null) {
			try {
				TelephonyManager manager = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
				manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			} catch (Exception e) {
			}
			phoneStateListener = null;
		}
	}
}
