/*
 * Runs charge checks before songs are played or downloaded, and acts on the results. Public calls
 * pick a quality and hand the request to a MusicChargeCheckImpl built with taskListener, which
 * reports back through started, paused and finished. started shows a spinner whose cancel stops
 * the task, and paused dismisses it. finished dispatches on the task type to download, play,
 * auth-based single play or list actions, and dismisses the spinner in some cases. progressDialog
 * is the state these callbacks share.
 */
package cn.zenrevik.mod.vipnew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.bean.NetResource;
import cn.zenrevik.base.bean.vipnew.DownloadChargeData;
import cn.zenrevik.base.bean.vipnew.MusicAuthResult;
import cn.zenrevik.base.bean.vipnew.MusicChargeData;
import cn.zenrevik.base.util.MusicListUtils;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.base.util.QualityUtils;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.service.DownloadProxy;

import java.util.List;

public class MusicChargeManager {
	private MusicChargeCheck chargeCheck;
	/**
	 * Created when the class loads; the constructor is private, so getInstance returns this one
	 * object.
	 */
	private static MusicChargeManager instance = new MusicChargeManager();
	private ProgressDialog progressDialog;
	
	private MusicChargeTaskListener taskListener = new MusicChargeTaskListener() {
		protected void started(String message, MusicChargeTask task) {
			MusicChargeManager.this.showProgressDialog(message, task);
		}
		
		@Override
		protected void paused() {
			MusicChargeManager.this.dismissProgressDialog();
		}
		
		protected void finished(MusicChargeData musicChargeData, int flag) {
			if (musicChargeData == null) {
				return;
			}
			switch (musicChargeData.getTaskType()) {
			case DOWNLOAD:
				downloadMusic(musicChargeData);
				
				// The spinner stays up only when flag is -1 and the action is "download".
				// getAction must not be null here.
				if(flag!=-1 || !musicChargeData.getAction().equals("download")){
					dismissProgressDialog();
				}
				
				break;

			case PLAY:
				// A one-song list always plays with flag -1, while longer lists pass the flag on.
				// For example, 3 songs with flag 2 play with flag 2, but 1 song with flag 2 plays
				// with -1. The spinner is kept only for flag -1 with the action "play".
				int playlistSize = musicChargeData.getMusics().size();
				
				int proflag = -1;
				
				if(playlistSize == 1) {
					proflag = -1;
				} else {
					proflag = flag;
				}
				playMusicsAt(musicChargeData,proflag);
				
				if(flag!=-1  || (!musicChargeData.getAction().equals("play"))){
					dismissProgressDialog();
				}
				
				break;
				
			case PLAY_SINGLE:
				// Local songs are checked at high quality and other songs at low quality.
				// dispatchPlayByAuth may lower this further.
				dispatchPlayByAuth(musicChargeData, musicChargeData.isLocal ? DownloadProxy.Quality.Q_HIGH : DownloadProxy.Quality.Q_LOW,-1);
				
				dismissProgressDialog();
				break;
				
			case LIST_ACTION:
				handleListAction(musicChargeData, musicChargeData.getPlayList());
				dismissProgressDialog();
				break;

			default:
				break;
			}
		};
	};
	
	private MusicChargeManager() {
		chargeCheck = new MusicChargeCheckImpl(taskListener);
	}
	
	public static MusicChargeManager getInstance(){
		return instance;
	}
	
	
	/**
	 * 重置歌曲的鉴权状态
	 */
	private void resetMusicState(Music music) {
		music.authChecking = false;
		music.authCheckState = 0;
	}

	/**
	 * Only DownloadChargeData carries isPerfect and pageSource, so other data is ignored. Only the
	 * first song is handled. Its low-quality download auth decides whether the expiry notice
	 * appears, and if the notice is shown, the download is skipped.
	 */
	private void downloadMusic(MusicChargeData musicChargeData) {
		if (musicChargeData == null || musicChargeData.getMusics() == null) {
			return;
		}
		if (!(musicChargeData instanceof DownloadChargeData)) {
			return;
		}
		DownloadChargeData downloadData = (DownloadChargeData)musicChargeData;
		if (musicChargeData.getMusics().size() > 0) {
			Music music = musicChargeData.getMusics().get(0);
			boolean showExpiredDialog = false;
			if(music!=null){
				MusicAuthResult auth = music.authInfo.getDownloadAuth(DownloadProxy.Quality.Q_LOW);
				if(auth != null) {
					showExpiredDialog = MusicChargeDialogUtils.showExpiredDialog(true, musicChargeData,auth.chargeType, MusicChargeConstant.AuthType.DOWNLOAD, null);
				}
			}
			
			if(!showExpiredDialog){
				MainActivity activity = MainActivity.getInstance();
				if (activity == null || activity.isFinishing()) {
					return;
				}
				MusicListUtils.downloadMusicInner(activity, musicChargeData.getMusics().get(0), downloadData.isPerfect, musicChargeData, downloadData.pageSource);
			}
		}
	}
	
	private void playMusicsAt(MusicChargeData musicChargeData ,int flag) {
		List<Music> sourcelist = musicChargeData.getMusics();
		if(sourcelist.size() == 0){
			return;
		}
		PlayMusicHelper.singlePlayMusics(sourcelist, 0,flag);
	}
	
	// 按鉴权结果直接播放或弹出付费提示
	private void dispatchPlayByAuth(MusicChargeData musicChargeData, DownloadProxy.Quality quality, int flag) {
		List<Music> sourcelist = musicChargeData.getMusics();
		List<Music> playList = musicChargeData.getPlayList();
		if (playList == null) {
			playList = sourcelist;
		}
		if(sourcelist.size() == 0){
			return;
		}
		Music playMusic = sourcelist.get(0);
		NetResource nr = playMusic.getBestResource();
		if (nr != null) {
			// 不超过资源本身支持的音质
			DownloadProxy.Quality temq = QualityUtils.musicQualityToDownloadQuality(nr.quality);
			// When the resource's quality has a smaller ordinal than the requested quality, the
			// play auth is looked up at the resource's quality instead.
			if(temq.ordinal()<quality.ordinal()){
				quality = temq;
			}
		}
		
		MusicAuthResult result = playMusic.authInfo.getPlayAuth(quality);
		// Only the first song is checked, but playList is what gets queued. If that song is not in
		// a separate playList, the index is -1 and is passed on as is.
		int index = playList.indexOf(playMusic);
		switch (result.chargeType) {
		case FREE:
			// A non-VIP asking for perfect or lossless gets the charge dialog; otherwise the free
			// song plays.
			if (quality.ordinal()>=DownloadProxy.Quality.Q_PERFECT.ordinal()&&!MusicChargeUtils.isVip()){
				MusicChargeDialogUtils.showMusicChargeDialog(playMusic,null,result,musicChargeData,quality);
				return;
			}
			PlayMusicHelper.singlePlayMusics(playList, index,flag);
			return;
		case VIP_BUY:
		case SONG_BUY:
		case ALBUM_BUY:
			// 已购买，直接播放
			PlayMusicHelper.singlePlayMusics(playList, index,flag);
			return;
		case VIP:
			if(MusicChargeUtils.isVip()){
				PlayMusicHelper.singlePlayMusics(playList, index,flag);
				break;
			}
			MusicChargeDialogUtils.showMusicChargeDialog(playMusic,null,result,musicChargeData,quality);
			break;
		case SONG:
			MusicChargeDialogUtils.showSongLoginDialog(playMusic,null,result,musicChargeData,quality);
			break;
		case ALBUM:
			MusicChargeDialogUtils.showAlbumLoginDialog(null, playMusic.album,result,musicChargeData);
			break;
		case SONG_VIP:
			if(MusicChargeUtils.isVip()){
				PlayMusicHelper.singlePlayMusics(playList, index,flag);
				break;
			}
			MusicChargeDialogUtils.showChargeDialog(playMusic,null,result,musicChargeData,quality);
			break;
		case ALBUM_VIP:
			if(MusicChargeUtils.isVip()){
				PlayMusicHelper.singlePlayMusics(playList, index,flag);
				break;
			}
			MusicChargeDialogUtils.showAlbumChargeDialog(null, result,musicChargeData);
			break;
		default:
			break;
		}
		
		// Reached only from the cases that break out of the switch. The FREE and bought cases
		// return earlier and leave the auth markers as they are.
		resetMusicState(playMusic);		
	}
	
	/**
	 * Runs no further checks. "play" starts at position 0, "download" downloads the whole list,
	 * and any other action does nothing.
	 */
	private void handleListAction(MusicChargeData musicChargeData, List<Music> sourceList) {
		if (sourceList == null) {
			return;
		}
		if ("play".equals(musicChargeData.getAction())) {
			PlayMusicHelper.play(sourceList, 0);
		} else if ("download".equals(musicChargeData.getAction())) {
			MusicListUtils.downloadMusic(sourceList);
		}
	}
	
	/**
	 * Reuses one dialog across tasks while the main activity stays the same. The cancel listener
	 * is replaced on every call so that back-cancel stops the current task, not an earlier one.
	 * Touches outside are ignored.
	 */
	private void showProgressDialog(String message, final MusicChargeTask task) {
		MainActivity activity = MainActivity.getInstance();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// A new dialog is built only when none exists or the main activity instance has changed,
		// so a dialog owned by an earlier activity is not reused.
		if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setOwnerActivity(activity);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage(message);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (task != null) {
					task.cancel();
				}
			}
		});
		if (MainActivity.getInstance() != null) {
			progressDialog.show();
		}
	}
	
	/**
	 * If music is missing from musics, the index is -1 and is passed on unchanged; a null list
	 * gives index 0.
	 */
	public void playMusic(Music music, List<Music> musics, int pageSource) {
		int index = 0;
		if(musics!=null){
			index = musics.indexOf(music); 
		}
		DownloadProxy.Quality quality = QualityUtils.getPlayQuality();
		chargeCheck.playMusic(index, musics, quality, pageSource);
	}
	
	public boolean checkCharge(Context context, Music music, boolean isLocalMusic, int pageSource) {
		return chargeCheck.checkDownload(context, music, isLocalMusic, pageSource);
	}
	
	public boolean checkListCharge(List<Music> musicList, int start, int count, boolean isDownLoad, int listLogSrc) {
		DownloadProxy.Quality quality;
		if (musicList != null) {
			// When a list is given, start must be a valid index into it.
			quality = QualityUtils.getPlayQualityNew(musicList.get(start));
		} else {
			quality = QualityUtils.getPlayQuality();
		}
		return chargeCheck.checkPlayable(musicList, start, count, isDownLoad, quality,listLogSrc);
	}

	public void dismissProgressDialog(){
        // Clearing the field makes the next showProgressDialog build a fresh dialog. A dialog that
        // exists but is not showing is kept.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
	
}
