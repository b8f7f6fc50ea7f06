/*
 * Implements an AIDL binder stub that lets an outside client query and drive music playback. Most
 * calls go to the play-control module from ModMgr, while status values come from PlayManager and
 * KwCarPlay. Pause, play, mode, previous and next first pass the caller's key through
 * App.hasRightKey. They return false when the key is rejected or no play control is available.
 * seekTo and the getters run without a key check.
 */
package cn.zenrevik.autosdk;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.util.MusicListUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.KwCarPlay;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.kwplayer.PlayManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoSdkAidlImpl extends IAutoSdkAidlInterface.Stub {

	@Override
	public int getDuration() {
		return ModMgr.getPlayControl().getDuration();
	}

	@Override
	public int getPlayStatus() {
		// The client receives the status enum's ordinal, so its int values follow the enum's
		// declaration order.
		return PlayManager.getInstance().getStatus().ordinal();
	}

	@Override
	public void stop(String key) {

	}

	@Override
	public boolean pause(String key) {
		if (App.hasRightKey(key)) {
			IPlayControl iPlayControl = ModMgr.getPlayControl();
			if (iPlayControl != null) {
				iPlayControl.pause();
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean play(String key) {
		if (App.hasRightKey(key)) {
			IPlayControl iPlayControl = ModMgr.getPlayControl();
			if (iPlayControl != null) {
				// Before play starts, KwCarPlay.resetReceiverPause is called, the same step taken
				// before playPrevious and playNext.
				KwCarPlay.resetReceiverPause();
				return iPlayControl.play();
			}
		}
		return false;
	}

	@Override
	public void seekTo(int time) {
		// Runs without a key check and passes the time to seek unchanged.
		IPlayControl iPlayControl = ModMgr.getPlayControl();
		if (null != iPlayControl) {

			iPlayControl.seek(time);

		}
	}

	@Override
	public boolean setPlayMode(String key, String value) {
		if (App.hasRightKey(key)) {
			IPlayControl iPlayControl = ModMgr.getPlayControl();
			if (null != iPlayControl) {

				// Maps names to mode numbers: MEDIA_CIRCLE to 2, MEDIA_ONE to 0, MEDIA_ORDER to 1,
				// MEDIA_RANDOM to 3. Any other value, null included since equals is called on the
				// literal, returns false and leaves the mode as it was.
				if ("MEDIA_CIRCLE".equals(value))
					iPlayControl.setPlayMode(2);
				else if ("MEDIA_ONE".equals(value))
					iPlayControl.setPlayMode(0);
				else if ("MEDIA_ORDER".equals(value))
					iPlayControl.setPlayMode(1);
				else if ("MEDIA_RANDOM".equals(value))
					iPlayControl.setPlayMode(3);
				else
					return false;
				return true;

			}
		}
		return false;
	}

	@Override
	public boolean playPrevious(String key) {
		if (App.hasRightKey(key)) {
			IPlayControl iPlayControl = ModMgr.getPlayControl();
			if (null != iPlayControl) {
				KwCarPlay.resetReceiverPause();
				return iPlayControl.playPre();
			}

		}

		return false;
	}

	@Override
	public boolean playNext(String key) {
		if (App.hasRightKey(key)) {

			IPlayControl iPlayControl = ModMgr.getPlayControl();
			if (null != iPlayControl) {
				KwCarPlay.resetReceiverPause();
				return iPlayControl.playNext();
			}
		}
		return false;
	}

	@Override
	public Music getCurrentMusic() {

		return ModMgr.getPlayControl().getNowPlayMusic();
	}

	@Override
	public int getCurrentPosition() {
		return ModMgr.getPlayControl().getCurrentPos();
	}

	@Override
	public int getMainActivityStatus() {
		return KwCarPlay.getMainActivityStatus();
	}

	@Override
	public int getNowPlayingListSize() {
		// Returns -1 while the list is still loading, 0 if the loaded list is null, otherwise its
		// size; a loaded list of 12 songs gives 12.
		int len = 0;
		// 列表未加载完成时返回-1
		if (!KwCarPlay.isNowPlayingListLoadComplete())
			return -1;
		MusicList list = ModMgr.getPlayControl().getNowPlayingList();
		if (null != list) {
			len = list.size();
		}
		return len;
	}

	@Override
	public void resetPlayList() {
		// Clears the current list, then registers an observer that detaches itself after the first
		// PlayStop or ChangeCurList callback, so it acts at most once.
		MusicListUtils.clearCurMusicList();
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL,
				new PlayControlObserver() {

					@Override
					public void IPlayControlObserver_PlayStop(boolean isComplete) {
						MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL,
								this);
					}

					@Override
					public void IPlayControlObserver_ChangeCurList() {
						// When the current list changes, calls play with the new now-playing list
						// and both extra arguments set to 0.
						ModMgr.getPlayControl().play(ModMgr.getPlayControl().getNowPlayingList(), 0, 0);
						MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, this);

					}

				});

	}

	@Override
	public String getFavoritesJson() {

		// Finds the favorites list by its display name, passed as a literal string.
		MusicList likelist = ModMgr.getListMgr().getList("我喜欢听");

		// Returns an empty string if that list does not exist, and "[]" if it exists but holds no
		// songs.
		String jsonStr = "";

		if (null != likelist) {
			MusicList mScanList = likelist;
			JSONArray items = new JSONArray();

			int mCount = mScanList.size();
			for (int index = 0; index < mCount; ++index) {
				JSONObject item = new JSONObject();
				try {
					item.put("name", mScanList.get(index).name);
					item.put("artist", mScanList.get(index).artist);
					item.put("album", mScanList.get(index).album);
					item.put("rid", mScanList.get(index).rid);
					item.put("filePath", mScanList.get(index).filePath);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.put(item);
			}
			jsonStr = items.toString();
		}

		return jsonStr;
	}

}
