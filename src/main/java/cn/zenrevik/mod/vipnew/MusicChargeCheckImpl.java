/*
 * Decides whether a song may be played or downloaded when charging is on, before handing off to
 * the player or the download helper. Checks run in order: the charge switch, list or song
 * authorisation, VIP-only songs, then a fallback to a lower playable quality. When none of these
 * passes, a MusicChargeTask is started on the immediate thread pool. That task uses the logged-in
 * user or a temporary one and reports to the listener given at construction.
 */
package cn.zenrevik.mod.vipnew;

import android.content.Context;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.vipnew.DownloadChargeData;
import cn.zenrevik.base.bean.vipnew.MusicChargeData;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.MusicListUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.base.util.QualityUtils;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.service.DownloadProxy;

import java.util.ArrayList;
import java.util.List;

public class MusicChargeCheckImpl implements MusicChargeCheck {
	
	/**
	 * Passed into every MusicChargeTask, so charge results go back to whoever created this
	 * checker.
	 */
	private MusicChargeTaskListener listener = null;
	
	protected MusicChargeCheckImpl(MusicChargeTaskListener listener){
		this.listener = listener;
	}
	
	/**
	 * 发起鉴权任务，未登录时使用临时用户
	 * @param chargeData
	 */
	private void startChargeTask(MusicChargeData chargeData, int code){
		// If logged out with no temporary user, the task still runs with uid -1 and no session. If
		// logged in but the user record is missing, no task is started.
		int uid = -1;
		String sessionId = null;
		boolean isTmpUser = false;
		if(ModMgr.getUserInfoMgr().getLoginState() != UserInfo.STATE_LOGOUT){
			UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
			if(user == null){
				return;
			}
			uid = user.getUid();
			sessionId = user.getSessionId();
		}else{
			UserInfo user = MusicChargeUtils.getTempUser();
			if(user != null){
				uid = user.getUid();
				sessionId = user.getSessionId();
				isTmpUser = true;
			}
		}
		MusicChargeTask task = new MusicChargeTask(uid, sessionId, chargeData, listener, isTmpUser, code);
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, task);
	}
	
	/**
	 * 根据传递进来的音质，从高到低选取可以播放的，能播放的返回true
	 */
	private boolean findAvailableQuality(Music music, DownloadProxy.Quality q){
		boolean canPlay = false;
		if(!music.isAllQualityCharged()){
			// Walks ordinals from the requested quality down to 1; ordinal 0 is never tried. For
			// example, asking for ordinal 3 when only ordinal 2 can play sets selectedQuality to 2
			// and returns true. Songs whose every quality is charged skip the loop and return
			// false.
			for(int i = q.ordinal(); i > 0; i--){
				if(music.canPlayQuality(QualityUtils.downloadQualityToMusicQuality(DownloadProxy.Quality.values()[i]))){
					music.selectedQuality = i;
					canPlay = true;
					break;
				}
			}
		}
		return canPlay;
	}
	
	@Override
	public void playMusic(int position, List<Music> musiclist, DownloadProxy.Quality quality, int code) {
		// The guard only rejects positions above the size. musiclist.get still throws for a
		// position equal to the size or a negative one.
		if(musiclist == null || position > musiclist.size()){
			return;
		}
		// When the whole list is already authorised, or charging is off, playback starts with no
		// per-song checks.
		boolean bChargeMusic = MusicChargeUtils.isListAuthed(musiclist, MusicChargeConstant.AuthType.PLAY);
		if(!MusicChargeUtils.isChargeOn() || bChargeMusic){
			PlayMusicHelper.singlePlayMusics(musiclist, position, code);
			return;
		}
		Music curMusic = musiclist.get(position);
		if (curMusic.isVipOnly()) {
			if(MusicChargeUtils.isVip()){
				//不用鉴权
				PlayMusicHelper.singlePlayMusics(musiclist, position, code);
			}else{
				MusicChargeDialogUtils.showVipPayDialog(curMusic, MainActivity.getInstance());
			}
			return;
		}
		
		boolean playable = MusicChargeUtils.isMusicAuthed(curMusic, MusicChargeConstant.AuthType.PLAY);
		/* **********vip抵扣验证************ */
		if(!playable && (curMusic.forceCharge || !findAvailableQuality(curMusic, quality))){
			List<Music> musics = new ArrayList<Music>(1);
			musics.add(curMusic);
			MusicChargeConstant.MusicChargeEntrance entrance = MusicChargeConstant.MusicChargeEntrance.SINGLE_LISTEN;			
			startChargeTask(new MusicChargeData("play", entrance, quality, musics, musiclist), code);
		}else{
			PlayMusicHelper.singlePlayMusics(musiclist, position, code);
		}
	}

	@Override
	public boolean checkDownload(Context context, Music music, boolean downloadLrc, int code) {
		return downloadWithCharge(context, music, downloadLrc, code, false);
	}
	
	/**
	 * Always returns false; the outcome is only the direct download or the charge task started.
	 */
	public boolean downloadWithCharge(Context context, Music music, boolean downloadLrc, int code, boolean byVipOnly){
		if(!MusicChargeUtils.isChargeOn()){
			MusicListUtils.downloadMusicInner(context, music, downloadLrc, null, -1);
			return false;
		}
		
		List<Music> musics = new ArrayList<Music>(1);
		musics.add(music);
		// The direct path needs pay type 0, the free-download flag, and a caller that did not ask
		// for the VIP-only route. A null music always goes to the charge task.
		if(music != null && music.payType == 0 && music.isFreeDownload() && !byVipOnly){
			MusicListUtils.downloadMusicInner(context, music, downloadLrc, null, -1);
		}else{
			// The code goes inside the download data, while the task itself gets 0.
			startChargeTask(new DownloadChargeData("download", MusicChargeConstant.MusicChargeEntrance.SINGLE_DOWNLOAD, DownloadProxy.Quality.Q_LOW, musics, downloadLrc, code), 0);
		}
		return false;
	}
	
	@Override
	public boolean checkPlayable(List<Music> singleList, int position, int playType, boolean autoDown, DownloadProxy.Quality quality, int code) {
		if(!MusicChargeUtils.isChargeOn()){
			return true;
		}
		// Position -1 is allowed without any check.
		if(position == -1){
			return true;
		}
		if(singleList == null || (position <= -1 || position >= singleList.size())){
			return false;
		}
		Music music = singleList.get(position);
		if(music == null){
			return false;
		}
		
		if (music.isVipOnly()) {
			if(MusicChargeUtils.isVip()){
				//不用鉴权
				return true;
			}else{
				MusicChargeDialogUtils.showVipPayDialog(music, MainActivity.getInstance());
			}
			return false;
		}
		
		boolean authRet = MusicChargeUtils.isMusicAuthed(music, MusicChargeConstant.AuthType.PLAY);
		// This holds only when there is no network and no local encrypted copy, so an authorised
		// song with a local copy still plays offline.
		boolean netNull = !NetworkStateUtil.isAvaliable() && !VipEncryptUtil.hasEncryptFile(music); 
		if (authRet && !netNull) {
			//不需要走网络鉴权逻辑
			return true;
		}
		// During auto-advance the force-charge flag is ignored and any playable lower quality is
		// accepted.
		if ((autoDown || !music.forceCharge) && !netNull && findAvailableQuality(music, quality)) {
			return true;
		}
		// With no network, playback is allowed instead of starting a charge task that could not
		// run.
		if(!NetworkStateUtil.isAvaliable()){
			return true;
		}
		List<Music> musics = new ArrayList<Music>(1);
		musics.add(music);
		// On auto-advance an unpaid song is skipped instead of opening the charge flow.
		if(autoDown){
			ModMgr.getPlayControl().skipMusic(position);
			return false;
		}
		MusicChargeConstant.MusicChargeEntrance entrance = MusicChargeConstant.MusicChargeEntrance.SINGLE_LISTEN;		
		startChargeTask(new MusicChargeData("play", entrance, quality, musics, singleList), code);
		
		return false;
	}

}
