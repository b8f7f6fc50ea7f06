/*
 * Coordinates audio ads for the now-playing list. Play-control and list events trigger batched
 * requests for per-song ad ids; the ids are written onto each Music, and when a song really plays
 * its ad details are requested. playAd later plays the cached audio and shows the matching image
 * if the limits allow. queryInProgress keeps one batch in flight and queryOffset marks where the
 * next batch starts. The completion and failure callbacks clear the flag and may chain the next
 * batch. checkPlayLimit and recordAdShown share persisted ConfMgr counters. init must run before
 * release or isAdPlaying, because both use mediaPlayer directly.
 */
package cn.zenrevik.mod.mobilead.audioad;

import android.app.Dialog;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwThreadPool.JobType;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IListObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.mod.mobilead.IAdMgr.StatisticsType;
import cn.zenrevik.ui.fragment.BaseKuwoFragment;
import cn.zenrevik.ui.fragment.KwFragmentController;
import cn.zenrevik.ui.fragment.NowPlayingNewFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioAdMgrImpl implements IAudioAdMgr {

	private AudioAdMediaPlayer mediaPlayer;
	private AudioAdRequestRunner requestRunner;
	private String currentSongId;
	private static SongAdInfo defaultAdInfo = new SongAdInfo();
	private Dialog adDialog;

	/**
	 * True while accumulated listening time is still below the configured start threshold. Once it
	 * turns false, checkPlayLimit skips straight to the daily limits for the rest of the process.
	 */
	private boolean heardTimeCounting = true;

	public AudioAdMgrImpl() {

	}

	// 获得歌曲ID中用“;”隔开的字符串
	private String joinIds(List list) {
		// Joins the elements with ';' and no trailing separator; for example [5, 7, 9] gives
		// "5;7;9", and an empty list gives an empty string.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			if (i == list.size() - 1)
				buffer.append(list.get(i));
			else
				buffer.append(list.get(i) + ";");
		}
		return buffer.toString();
	}

	/**
	 * queryOffset is the next list index to scan. queryInProgress is set while a batch request is
	 * out. readyPlayQueried lets only the first ReadyPlay event start a query.
	 */
	int queryOffset;
	boolean queryInProgress;
	boolean readyPlayQueried;

	// 获取ID
	private void queryAudioAdIds(boolean considerForced) {
		try {
			LogMgr.debug("AudioAdMgrImpl", "queryAuId");
			// A call made while a batch is pending is dropped; the pending batch's callback
			// continues from queryOffset instead.
			if (queryInProgress)
				return;
			queryInProgress = true;
			// 获取播放列表
			MusicList list = ModMgr.getPlayControl().getNowPlayingList();
			if (list == null) {
				queryInProgress = false;
				return;
			}
			// 判断是否电台
			if ("电台".equals(list.getName())) {
				LogMgr.debug("AudioAdMgrImpl", "LIST_NAME_RADIO");
				queryInProgress = false;
				return;
			}
			List<Long> rids = new ArrayList<Long>();
			int mListSize = list.size();
			// A batch stops once more than 50 rids are gathered, so it holds at most 51, and
			// queryOffset moves past every scanned song. Forced mode takes every song; otherwise
			// only songs without an audioAdId are taken. For 120 songs starting at 0 in forced
			// mode, the batches are indices 0–50, 51–101 and 102–119.
			if (queryOffset <= mListSize - 1) {
				if (considerForced) {
					for (int i = queryOffset; i < mListSize; i++) {
						Music music = list.get(i);
						rids.add(music.rid);
						queryOffset = i + 1;
						if (rids.size() > 50)
							break;
					}
				} else {
					for (int i = queryOffset; i < mListSize; i++) {
						Music music = list.get(i);
						if (TextUtils.isEmpty(music.audioAdId))
							rids.add(music.rid);
						queryOffset = i + 1;
						if (rids.size() > 50)
							break;
					}
				}
			}
			// With nothing collected no callback will come, so the flag is released here.
			if (rids.size() > 0) {
				String ids = this.joinIds(rids);
				String finalUrl = UrlManagerUtils.getAudioADRequest(ids);
				LogMgr.debug("AudioAdMgrImpl", "url" + finalUrl);
				// The runner fetches on a network thread and reports back through onGetAdComplete
				// or onGetAdFailed.
				KwThreadPool.runThread(JobType.NET,
						new AudioAdUpdateRequestRunner(finalUrl,
								considerForced));
			} else {
				LogMgr.debug("AudioAdMgrImpl", "rids.size()==0");
				queryInProgress = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps an ad id string to its SongAdInfo; updateAdInfo fills it, and playAd and requestAdInfo
	 * read it.
	 */
	private HashMap adInfoMap = new HashMap();
	private PlayControlObserver playControlObserver = new PlayControlObserver() {

		@Override
		public void IPlayControlObserver_Play(Music music) {
			KwDate newDate = new KwDate();
			// 获得上次记录的播放日期
			String oldDateStr = ConfMgr.getStringValue("", "time_play_music", " ");
			String newDateStr = newDate.today();
			// 判断时间的关系
			if (TextUtils.isEmpty(oldDateStr)
					|| !oldDateStr.equalsIgnoreCase(newDateStr)) {
				// 判断NetWork状态
				if (NetworkStateUtil.isAvaliable()) {
					ConfMgr.setStringValue("", "time_play_music", newDateStr, false);
					if (!queryInProgress) {
						queryOffset = 0;
						// True为全部
						queryAudioAdIds(true);
					}
				}
			}
		}

		@Override
		public void IPlayControlObserver_ReadyPlay(Music music) {
			LogMgr.debug("devlog", "IPlayControlObserver_RealPlay queryAuId");
			if (!readyPlayQueried) {
				readyPlayQueried = true;
				queryAudioAdIds(false);
			}
		}

		@Override
		public void IPlayControlObserver_RealPlay(Music music) {
			// The argument is replaced by the play control's current song. A blank audioAdId or
			// "-1" means that song has no ad.
			music = ModMgr.getPlayControl().getNowPlayingMusic();
			if (music != null) {
				String rid = music.audioAdId;
				if (!TextUtils.isEmpty(rid) && !"-1".equals(rid))
					tryRequestAd(rid);
			}
		}

	};
	private IListObserver listObserver = new IListObserver() {

		@Override
		public void IListObserver_updateMusic(String listID,
				List<Music> updatedList, List<Music> insertedList) {
			// Inserted songs restart a non-forced scan from index 0, so only songs still lacking
			// an audioAdId are requested.
			if (insertedList != null && insertedList.size() > 0) {
				LogMgr.debug("AudioAdMgrImpl", "InsertMusic()");
				if (!queryInProgress) {
					queryOffset = 0;
					queryAudioAdIds(false);
				}
			}
		}

		@Override
		public void IListObserver_changeName(String listId, String name) {

		}

		@Override
		public void IListObserver_deleteList(String listID) {

		}

		@Override
		public void IListObserver_initComplete() {

		}

		@Override
		public void IListObserver_insertList(String name) {

		}

		@Override
		public void IListObserver_insertOverflow(String listID) {

		}

		@Override
		public void IListObserver_loadComplete() {

		}

		@Override
		public void IListObserver_startLoad() {

		}

	};

	@Override
	public void init() {
		mediaPlayer = new AudioAdMediaPlayer();

		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL,
				playControlObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, this.listObserver);
	}

	@Override
	public void updateAdInfo(SongAdInfo adInfo) {
		if (adInfo != null) {
			String rid = adInfo.getRid();
			// An id of "-1" is never stored; an existing entry for the same id is replaced.
			if (!"-1".equals(rid)) {
				if (adInfoMap.containsKey(rid)) {
					adInfoMap.remove(rid);
				}
				adInfoMap.put(rid, adInfo);
			}
		}
	}

	public void tryRequestAd(String rid) {
		// Passes duration 0, so no listening time is added; it is allowed only once the threshold
		// has been reached and the daily limits pass.
		if (checkPlayLimit(0)) {
			this.requestAdInfo(rid);
		}
	}

	@Override
	public void onGetAdComplete(HashMap map, HashMap ridMapCates, boolean considerForced) {
		// A null or empty result ends the batch chain and releases the flag.
		if (map == null || map.size() == 0) {
			queryInProgress = false;
			return;
		}
		LogMgr.debug("AudioAdMgrImpl", "getAdComplete " + map.size());
		MusicList list = ModMgr.getPlayControl().getNowPlayingList();
		if (list != null && list.size() > 0) {
			if (!"电台".equals(list.getName())) {
				for (Music music : list) {
					long musicId = music.rid;
					// Keys are Long ids, and the long rid is boxed to match them. Songs absent
					// from the reply keep their earlier ids.
					if (map.get(musicId) != null) {
						music.audioAdId = (String) map.get(musicId);
						music.floatAdId = (String) ridMapCates.get(musicId);
					}
				}
			}
			queryInProgress = false;
			// When the list has not been fully scanned, the next batch is requested in the same
			// mode, so one query walks the whole list.
			if (queryOffset < list.size()) {
				LogMgr.debug("AudioAdMgrImpl", "startCount " + queryOffset
						+ "list.size()" + (list.size() - 1));
				queryAudioAdIds(considerForced);
			}
		} else {
			this.queryInProgress = false;
		}
	}

	/**
	 * 播放广告
	 * 
	 * @param duration
	 *            : 时长，单位：毫秒。不知道可以填 0
	 * @param adId
	 *            : 广告 ID
	 * @return： 是否播放成功。
	 */
	@Override
	public boolean playAd(int duration, String adId) {
		LogMgr.error("示例商", "duration: " + duration + "  adId: " + adId);

		if (null == mediaPlayer)
			return false;

		if (TextUtils.isEmpty(adId) || "-1".equals(adId)) {
			return false;
		}

		// This runs before the info lookup, so its listening-time update happens even when no ad
		// is then played.
		boolean checkPlayLimit = checkPlayLimit(duration);
		if (!checkPlayLimit) {
			return false;
		}
		SongAdInfo adInfo = (SongAdInfo) adInfoMap.get(adId);
		if (adInfo == null || adInfo.isNoAd())
			return false;
		String filePath = adInfo.getAudioPath();
		// Only an audio file already downloaded by the request runner can be played; nothing is
		// streamed here.
		if (!KwFileUtils.isExist(filePath))
			return false;
		if (!mediaPlayer.playUrl(filePath))
			return false;
		// The ad is shown and counted only after playback has actually started.
		showAd(adInfo);
		recordAdShown();
		return true;
	}

	/**
	 * Returns false whenever no ad config is available.
	 */
	private boolean checkPlayLimit(int duration){
		boolean isPLAY = false;
		AudioAdConfInfo confInfo = ModMgr.getAdMgr().getAdConfInfo();
		if(confInfo != null){
			// Adds duration to the persisted heard time and allows play only when the total
			// reaches getStartPlayTime minutes in milliseconds. With 30 minutes the threshold is
			// 1,800,000 ms, so a 200,000 ms song at 1,700,000 brings the total to 1,900,000 and
			// returns true.
			if (heardTimeCounting){
				int length = ConfMgr.getIntValue("", "audioad_heard_time", 0);
				int startPlayTime = confInfo.getStartPlayTime()*1000*60;
				LogMgr.debug("示例商", "lenth:" + length + "startPlayTime:" + startPlayTime);
				if (length <= startPlayTime){
					length += duration;
					ConfMgr.setIntValue("", "audioad_heard_time", length, false);
					if (length >= startPlayTime) {
						heardTimeCounting = false;
						isPLAY = true;
					}
					return isPLAY;
				}
				// Heard time is already past the threshold, for example from an earlier run, so
				// counting stops and the daily checks apply.
				heardTimeCounting = false;
			}
			//规定时间已结束，准备开启广告
			String lastDate = ConfMgr
					.getStringValue("", "audioad_last_pop_date", "0000-00-00");
			KwDate date = new KwDate(); 
			LogMgr.debug("AudioAdMgrImpl", "lastDate:" + lastDate + "kwDate.today():"
					+ date.today() );
			// On the same day as the last ad, play is refused if the day's count has reached
			// getPopTimes, or if fewer than getPopInterval minutes have passed. With a 10-minute
			// interval and the last ad 8 minutes ago, 480,000 < 600,000 ms gives false. On a new
			// day both counters reset and play is allowed.
			if (lastDate.equals(date.today())) {
				int times = ConfMgr.getIntValue("", "audioad_day_times", 0);
				int poptimes = confInfo.getPopTimes();
				LogMgr.debug("AudioAdMgrImpl", "times:" + times + "poptimes:" + poptimes);
				if (times >= poptimes)
					return false;
				long nowTime = System.currentTimeMillis();
				long lasttime = ConfMgr.getLongValue("", "audioad_last_pop_time", 0L);
				int midTime = confInfo.getPopInterval();
				LogMgr.debug("AudioAdMgrImpl", "nowTime-lasttime:" + (nowTime - lasttime) + "midTime:" + midTime) ;
				if ((nowTime - lasttime) < (midTime * 1000 * 60))
					return false;
			} else {
				ConfMgr.setIntValue("", "audioad_day_times", 0, false);
				ConfMgr.setLongValue("", "audioad_last_pop_time", 0L, false);
			}
			isPLAY = true;
		}
		return isPLAY;
	}
	
	/**
	 * 将广告信息和图片显示出来
	 */
	private void showAd(SongAdInfo adInfo) {
		// 如果当前为歌曲详情页,显示大图
		BaseKuwoFragment topFrag = KwFragmentController.getInstance()
				.getTopFragment();
		// The big-image dialog is used only when the now-playing page is on top; otherwise the
		// small view is shown. Each path reports SHOW with its own count id, and the dialog is
		// kept so hideAd can dismiss it.
		if (topFrag != null && (topFrag instanceof NowPlayingNewFragment)) {
			ModMgr.getAdMgr().sendStatistics(StatisticsType.SHOW, adInfo.getBigCountId());
			adDialog = AudioAdUtils.createAdDialog(adInfo);
		} else {
			ModMgr.getAdMgr().sendStatistics(StatisticsType.SHOW, adInfo.getSmallCountId());
			AudioAdUtils.showAdView(adInfo);
		}
	}

	/**
	 * 请求广告信息
	 */
	private void requestAdInfo(String rid) {
		SongAdInfo adInfo = (SongAdInfo) this.adInfoMap.get(rid);
		// Ids already marked as having no ad are skipped. A missing entry gets a fresh SongAdInfo
		// that the runner fills.
		if (adInfo != null && adInfo.isNoAd())
			return;
		if (adInfo == null)
			adInfo = new SongAdInfo();
		currentSongId = rid;
		// The previous runner is cancelled, so only the latest song's request keeps downloading.
		if (this.requestRunner != null) {
			requestRunner.cancel();
		}
		int quality;
		try {
			quality = ModMgr.getPlayControl().getNowPlayingMusic().quality;
		} catch (Exception e) {
			// The quality falls back to -1 when there is no now-playing music or the lookup
			// throws.
			quality = -1;
		}
		AudioAdRequestRunner runner = new AudioAdRequestRunner();
		requestRunner = runner;
		runner.setRid(rid);
		runner.setAdInfo(adInfo, quality);
		KwThreadPool.runThread(JobType.NET, runner);
	}

	private void recordAdShown() {
		KwDate date = new KwDate();
		// Writes the three values checkPlayLimit reads: today's date, the day's count plus one,
		// and the current time.
		ConfMgr.setStringValue("", "audioad_last_pop_date", date.today(), false);
		int times = ConfMgr.getIntValue("", "audioad_day_times", 0);
		times++;
		ConfMgr.setIntValue("", "audioad_day_times", times, false);
		ConfMgr.setLongValue("", "audioad_last_pop_time", System.currentTimeMillis(),
				false);
	}

	@Override
	public void release() {
		mediaPlayer.release();
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL,
				playControlObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, this.listObserver);
	}

	@Override
	public void onGetAdFailed(String showId) {
		LogMgr.debug("AudioAdMgrImpl", "getAdFaild " + showId);
		// queryOffset stays where it was, so the failed batch's songs are retried only when a scan
		// restarts from 0.
		queryInProgress = false;
	}

	@Override
	public void hideAd() {
		// Both displays are cleared because showAd may have used either one.
		if (adDialog != null) {
			if (adDialog.isShowing())
				adDialog.dismiss();
		}

		AudioAdUtils.hideAdView();
	}

	@Override
	public boolean isAdPlaying() {
		return mediaPlayer.isPlaying();
	}

}
