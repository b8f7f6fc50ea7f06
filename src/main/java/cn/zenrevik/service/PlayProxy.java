/*
 * Controls playback from any thread. Commands that change state wrap their PlayManager call in a
 * MessageManager.Runner and post it to the play thread's handler. Getters and a few setters call
 * PlayManager directly on the caller's thread. A post fails, and the method reports it, when the
 * proxy has no handler, as with the placeholder from MainService.getPlayProxy.
 */
package cn.zenrevik.service;

import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.ThreadMessageHandler;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.service.kwplayer.PlayManager;
import cn.zenrevik.service.remote.kwplayer.CarEffxParams;
import cn.zenrevik.ui.fragment.BaseKuwoFragment;
import cn.zenrevik.ui.fragment.KwFragmentController;
import cn.zenrevik.ui.fragment.MvFragment;

public final class PlayProxy {

	/**
	 * Null for the placeholder proxy, in which case every post returns false.
	 */
	private ThreadMessageHandler handler;

	protected PlayProxy(ThreadMessageHandler handler) {
		this.handler = handler;
	}

	private boolean post(MessageManager.Runner run) {
		return postThrottled(false, run);
	}

	/**
	 * Time of the last accepted throttled post; it is read and written only when throttled is
	 * true.
	 */
	private long lastCallTime;

	/**
	 * With throttled set, a call within 500 ms of the last accepted one is dropped: posts at 1000,
	 * 1300 and 1600 ms return true, false, true.
	 */
	private boolean postThrottled(boolean throttled,
			MessageManager.Runner run) {

		if (throttled) {// 频繁控制
			long now = System.currentTimeMillis();
			if (now - lastCallTime < 500) {
				return false;
			} else {
				lastCallTime = now;
			}
		}

		// Returns false without queueing anything when there is no handler or it has no Handler.
		if (this.handler != null && this.handler.getHandler() != null) {
			MessageManager.getInstance().asyncRun(this.handler.getHandler(), run);
			return true;
		}

		return false;
	}

	public ErrorCode play(final Music music, final boolean immediate,
			final int timeOut) {

		if (music.rid == 0 && TextUtils.isEmpty(music.filePath)) {
		}

		if (!App.isOpenCopyRight()) {
			return PlayProxy.ErrorCode.NOCOPYRIGHT;
		}

		BaseKuwoFragment tf = KwFragmentController.getInstance()
				.getTopFragment();
		if ((tf instanceof MvFragment)) {
			((MvFragment) tf).onLostAudioFocus(false);
		}

		if (post(new MessageManager.Runner() {

			public void call() {
				PlayManager.getInstance().play(music, immediate, timeOut);
			}
		})) {
			return PlayProxy.ErrorCode.SUCCESS;
		}

		// TOOFAST here means only that the post failed; through the unthrottled post that happens
		// when there is no handler.
		return PlayProxy.ErrorCode.TOOFAST;

	}

	public enum ErrorCode {
		SUCCESS, // 获取成功
		TOOFAST, // 调用过于频繁
		NOCOPYRIGHT; // 被版权屏蔽
	}

	/**
	 * The ordinal is what the status broadcasts carry.
	 */
	public enum Status {
		INIT, PLAYING, PAUSE, BUFFERING, STOP
	}

	/**
	 * What the player knows of the track now playing, for the play log.
	 */
	public static class PlayLogInfo {
		public String format;
		public int sourceOffset;
		public boolean online;
		public int downloadSpeed;
		public int bitrate;
		public int quality;
	}

	public void cancelPrefetch() {
		post(new MessageManager.Runner() {

			public void call() {
				PlayManager.getInstance().canclePrefetch();
			}
		});
	}

	/**
	 * Runs on the caller's thread, and any Throwable from the effect or volume calls is ignored.
	 */
	public void setCarEffect(final int equdef, final CarEffxParams effect) {
		try {
			PlayManager.getInstance().setCarEffectType(equdef, effect);
			int max = PlayManager.getInstance().getMaxVolume();
			// effect.volume is a percentage of the maximum volume. For example, max 15 and volume 60 gives
			// 9. Truncation turns 4.95 into 4, and anything above 100 is held at max.
			int vol = (int) (max * (effect.volume / 100f));
			if (vol > max)
				vol = max;
			PlayManager.getInstance().setVolume(vol);
		} catch (Throwable e) {
		}
	}

	public void prefetch(final Music music) {
		post(new MessageManager.Runner() {

			public void call() {
				PlayManager.getInstance().prefetch(music);
			}
		});
	}

	public void setDelegate(PlayDelegate delegate) {
		PlayManager.getInstance().setDelegate(delegate);
	}

	public void setMute(final boolean is) {
		PlayManager.getInstance().setMute(is);
	}

	/**
	 * The result tells whether the seek was queued, not whether it succeeded.
	 */
	public boolean seek(final int pos) {
		return postThrottled(false, new MessageManager.Runner() {

			public void call() {
				PlayManager.getInstance().seek(pos);
			}
		});
	}

	public void setAudioEffect(final int what) {
		try {
			// effect type 4 needs NEON support
			if (what == 4 && !DeviceUtils.IS_NEON_SUPPORT) {
				ToastUtil.showDefault("您的设备不支持此功能");
			} else {
				PlayManager.getInstance().setAudioEffect(what);
			}
		} catch (Throwable e) {
		}

	}

	public boolean stop() {
		return post(new MessageManager.Runner() {

			public void call() {
				PlayManager.getInstance().stop();
			}
		});
	}

	public boolean pause() {
		return post(new MessageManager.Runner() {

			public void call() {
				PlayManager.getInstance().pause();
			}
		});
	}

	/**
	 * Like play, makes an MV page on top release audio focus before the resume is queued.
	 */
	public boolean resume() {
		BaseKuwoFragment tf = KwFragmentController.getInstance()
				.getTopFragment();
		if ((tf instanceof MvFragment)) {
			((MvFragment) tf).onLostAudioFocus(false);
		}
		return post(new MessageManager.Runner() {

			public void call() {
				PlayManager.getInstance().resume();
			}
		});
	}

	/**
	 * This getter and those below read PlayManager directly on the calling thread, so they do not
	 * wait for commands still queued on the play thread.
	 */
	public int getCurrentPos() {
		return PlayManager.getInstance().getCurrentPos();
	}

	public int getBufferPos() {
		return PlayManager.getInstance().getBufferPos();
	}

	public boolean isMute() {
		return PlayManager.getInstance().isMute();
	}

	public int getDuration() {
		return PlayManager.getInstance().getDuration();
	}

	public Status getStatus() {
		return PlayManager.getInstance().getStatus();
	}

	public PlayLogInfo getPlayLogInfo() {
		return PlayManager.getInstance().getPlayLogInfo();
	}
}
