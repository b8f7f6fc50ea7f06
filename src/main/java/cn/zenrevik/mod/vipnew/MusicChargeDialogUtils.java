/*
 * Builds and shows the charge, login and expiry prompts for songs and albums. Each public method
 * fills a DialogHolder with a message, button texts and an optional click listener, then hands it
 * to showHolderDialog. Most entry points take the activity from MainActivity.getInstance() and
 * return without showing anything if it is null or finishing. showVipPayDialog uses the activity
 * passed in, and showExpiredDialog checks only for null. Whether the user is logged in decides if
 * a second button and a login listener are added.
 */
package cn.zenrevik.mod.vipnew;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AppInfo;
import cn.zenrevik.base.bean.vipnew.MusicAuthResult;
import cn.zenrevik.base.bean.vipnew.MusicChargeData;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.sevicelevel.bean.MusicBagLog;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.mobilead.vipdialogconfig.VipDialogInfo;
import cn.zenrevik.mod.userinfo.UserInfoHelper;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.ui.dialog.DialogHolder;
import cn.zenrevik.ui.dialog.DialogUtils;

public class MusicChargeDialogUtils {
	

	/**
	 * Shows nothing if the context or holder is null, and uses the DialogHolder default when no
	 * listener is set. If okText or cancleText is empty, the overload without a cancel text is
	 * called. So a holder with only okText set gets one button, and the cancel button appears only
	 * when both texts are non-empty.
	 */
	private static void showHolderDialog(Context context, DialogHolder holder) {
		if (holder == null || context == null) {
			return;
		}
		DialogInterface.OnClickListener buyLis = holder.onClickListener;
		if (buyLis == null) {
			buyLis = DialogHolder.DefaultOnClickListener;
		}
		
		if (TextUtils.isEmpty(holder.okText) || TextUtils.isEmpty(holder.cancleText)) {
			DialogUtils.showSimpleWhiteDialog(context, "悦听提示", holder.msg, holder.okText, buyLis);
		} else {
			DialogUtils.showSimpleWhiteDialog(context, "悦听提示", holder.msg, holder.okText, holder.cancleText, buyLis);
		}
	}



	/**
	 * The second button text is set only for users who are not logged in; otherwise cancleText
	 * stays empty and showHolderDialog falls back to one button. A null song is replaced by the
	 * currently playing one before it is handed to the pay listener.
	 */
	public static void showVipPayDialog(Music mMusic, Activity activity) {
		if (activity == null) {
			return;
		} else {
			DialogHolder holder = new DialogHolder();
			holder.msg = activity.getResources().getString(R.string.max_count_tips);
			holder.okText = activity.getResources().getString(R.string.vip_to_pay);
			if(!UserInfoHelper.isLogin()) {
				holder.cancleText = "已开通,登录";
			}
			if(mMusic == null){
				mMusic = ModMgr.getPlayControl().getCurrentMusic();
			}
			holder.onClickListener = new DialogHolder.ShowVipPayDlgInterface(activity, MusicBagLog.PathFrom.MUSICLIB_FOR_CAR, mMusic);
			showHolderDialog(activity, holder);
		}
	}
	
	/**
	 * Picks the prompt from the entrance stored in musicChargeData. integritySource,
	 * musicAuthResult and quality are not read. musicChargeData must be non-null, because
	 * getEntrance is called before the activity check. Add-to-list and favorite entrances get a
	 * one-button notice with no listener set, so the default listener applies. Entrances not named
	 * in the switch show nothing.
	 */
	public static void showMusicChargeDialog(Music music, String integritySource, MusicAuthResult musicAuthResult, MusicChargeData musicChargeData, DownloadProxy.Quality quality) {
		MainActivity activity = MainActivity.getInstance();
		MusicChargeConstant.MusicChargeEntrance type = musicChargeData.getEntrance();
		
		if (activity == null || activity.isFinishing() || type == null) {
			return;
		}
		
		switch (type) {
		case SINGLE_INTERCUT:
		case SINGLE_LISTEN:
			DialogHolder holder = new DialogHolder();
			holder.msg = activity.getResources().getString(R.string.max_count_tips2);
			holder.okText = activity.getResources().getString(R.string.vip_to_pay);
			if(!UserInfoHelper.isLogin()) {
				holder.cancleText = "已开通,登录";
			}
			if(music == null){
				music = ModMgr.getPlayControl().getCurrentMusic();
			}
			holder.onClickListener = new DialogHolder.ShowVipPayDlgInterface(activity, MusicBagLog.PathFrom.MUSICLIB_LISTEN, music);
			showHolderDialog(activity, holder);
			break;

		case SINGLE_ADD_LIST:
			DialogHolder holder2 = new DialogHolder();
			holder2.msg = "版权方要求,添加本歌曲需要付费";
			holder2.okText = "我知道了";
			showHolderDialog(activity, holder2);
			break;

		case SINGLE_FAVORITE_MUSIC :
			DialogHolder holder3 = new DialogHolder();
			holder3.msg = "版权方要求,喜欢本歌曲需要付费";
			holder3.okText = "我知道了";
			showHolderDialog(activity, holder3);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Uses the same entrance switch as showMusicChargeDialog, except for listen and intercut.
	 * Logged-in users get a single confirm button. Others get a login button as okText, wired to
	 * the login listener, with the confirm text moved to the cancel side.
	 */
	public static void showAlbumChargeDialog(String integritySource,
			MusicAuthResult musicAuthResult, MusicChargeData musicChargeData) {
		MainActivity activity = MainActivity.getInstance();
		MusicChargeConstant.MusicChargeEntrance type = musicChargeData.getEntrance();
		
		if (activity == null || activity.isFinishing() || type == null) {
			return;
		}
		switch (type) {
		case SINGLE_INTERCUT:
		case SINGLE_LISTEN:
			DialogHolder holder = new DialogHolder();
			holder.msg = "该专辑需单独付费，请登录手机端悦听购买";
			if (UserInfoHelper.isLogin()) {
				holder.okText = "确定";
			} else {
				holder.cancleText = "确定";
				holder.okText = "已购买，登录";
				holder.onClickListener = new DialogHolder.ShowLoginDlgInterface(activity);
			}
			showHolderDialog(activity, holder);
			break;

		case SINGLE_ADD_LIST:
			DialogHolder holder2 = new DialogHolder();
			holder2.msg = "版权方要求,添加本歌曲需要付费";
			holder2.okText = "我知道了";
			showHolderDialog(activity, holder2);
			break;

		case SINGLE_FAVORITE_MUSIC :
			DialogHolder holder3 = new DialogHolder();
			holder3.msg = "版权方要求,喜欢本歌曲需要付费";
			holder3.okText = "我知道了";
			showHolderDialog(activity, holder3);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only after it has shown the expiry notice. It returns false when there is no
	 * activity, when the charge type is not VIP, ALBUM_VIP or SONG_VIP, or when the user is
	 * currently a VIP. It also returns false when no positive expiry time is stored, when that
	 * time has not been reached, or when the dialog config says not to show. isPay,
	 * musicChargeData, musicChargeAuthType and accountType are not read.
	 */
	public static boolean showExpiredDialog(boolean isPay, MusicChargeData musicChargeData, MusicChargeConstant.MusicChargeType musicChargeType, MusicChargeConstant.AuthType musicChargeAuthType, String accountType){
		MainActivity activity = MainActivity.getInstance();
		if(activity == null){
			return false;
		}
		if(musicChargeType == MusicChargeConstant.MusicChargeType.VIP || musicChargeType == MusicChargeConstant.MusicChargeType.ALBUM_VIP || musicChargeType == MusicChargeConstant.MusicChargeType.SONG_VIP){
			if(MusicChargeUtils.isVip()){
				return false;
			}
		}else{
			return false;
		}
		// The server time is preferred, and the device clock is used only when the server time is
		// 0 or below. Because the comparison is >=, an expiry of 1000 checked against a current
		// time of 1000 counts as expired.
		long expire = ConfMgr.getLongValue("", "key_is_expire_time", 0L);
		long currentTime = AppInfo.serverTime;
		if(currentTime<=0){
			currentTime = System.currentTimeMillis();
		}
		if(expire<=0){
			return false;
		}
		boolean isExpire = false;
		if(currentTime>=expire){
			isExpire = true;
		}
		if(musicChargeType == MusicChargeConstant.MusicChargeType.VIP || musicChargeType == MusicChargeConstant.MusicChargeType.ALBUM_VIP || musicChargeType == MusicChargeConstant.MusicChargeType.SONG_VIP){
			if(isExpire){
				VipDialogInfo vipDialogInfo = ModMgr.getVipDialogConfigMgr().getVipDialogInfo();
				// A null config does not block the notice; only a present config whose shouldShow
				// is false does.
				if(vipDialogInfo != null && !vipDialogInfo.shouldShow()){
					return false;
				}
				DialogHolder holder = new DialogHolder();
				holder.msg = "您的音乐包已过期，请到手机版悦听续费";
				holder.okText = "我知道了";
				showHolderDialog(activity, holder);
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Shows the album notice whatever the entrance is. The entrance is read only so the method can
	 * return when it is null, and albumName is not used.
	 */
	public static void showAlbumLoginDialog(String integritySource,String albumName, MusicAuthResult musicAuthResult, MusicChargeData musicChargeData) {
		MainActivity activity = MainActivity.getInstance();
		MusicChargeConstant.MusicChargeEntrance type = musicChargeData.getEntrance();
		
		if (activity == null || activity.isFinishing() || type == null) {
			return;
		}
		
		
		DialogHolder holder = new DialogHolder();
		holder.msg = "该专辑需单独付费，请登录手机端悦听购买";
		if (UserInfoHelper.isLogin()) {
			holder.okText = "确定";
		} else {
			holder.cancleText = "确定";
			holder.okText = "已购买，登录";
			holder.onClickListener = new DialogHolder.ShowLoginDlgInterface(activity);
		}
		showHolderDialog(activity, holder);
		
	}
	
	/**
	 * Single-song counterpart of showAlbumLoginDialog, with the same buttons chosen by login
	 * state.
	 */
	public static void showSongLoginDialog(Music music, String integritySource, MusicAuthResult musicAuthResult, MusicChargeData musicChargeData, DownloadProxy.Quality quality) {
		MainActivity activity = MainActivity.getInstance();
		MusicChargeConstant.MusicChargeEntrance type = musicChargeData.getEntrance();
		
		if (activity == null || activity.isFinishing() || type == null) {
			return;
		}
		
		DialogHolder holder = new DialogHolder();
		holder.msg = "该单曲需单独付费，请登录手机端悦听购买";
		if (UserInfoHelper.isLogin()) {
			holder.okText = "确定";
		} else {
			holder.cancleText = "确定";
			holder.okText = "已购买，登录";
			holder.onClickListener = new DialogHolder.ShowLoginDlgInterface(activity);
		}
		showHolderDialog(activity, holder);
		
	}
	
	
	/**
	 * Passes straight through to showMusicChargeDialog; dispatchPlayByAuth uses it for SONG_VIP
	 * results.
	 */
	public static void showChargeDialog(Music music, String integritySource, MusicAuthResult musicAuthResult, MusicChargeData musicChargeData, DownloadProxy.Quality quality) {
		showMusicChargeDialog(music, integritySource, musicAuthResult, musicChargeData, quality);
	}
}
