/*
 * Lets the user pick a download quality for one song, then either starts the download or first
 * shows a charge or login prompt. init fills the quality list from the song's resources and the
 * saved quality preference (refreshView), then builds the adapter over that list. It then picks a
 * prompt from the song's download auth (initPayMsgView), which leaves dialogHolder either null or
 * holding a prompt, and may set the takeCost flag. A tap records the quality in mCheckId, which
 * indexes QUALITYS. downloadSingMusic then runs directly or from the prompt's button. In this
 * class the list and adapter are built only in init, so init must run before the dialog is used.
 */
package cn.zenrevik.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.bean.NetResource;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.vipnew.DownloadChargeData;
import cn.zenrevik.base.bean.vipnew.MusicAuthResult;
import cn.zenrevik.base.bean.vipnew.VipUserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;
import cn.zenrevik.base.log.sevicelevel.bean.MusicOperationLog;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.download.IDownloadMgr;
import cn.zenrevik.mod.userinfo.UserInfoHelper;
import cn.zenrevik.mod.vipnew.MusicChargeUtils;
import cn.zenrevik.mod.vipnew.VipEncryptUtil;
import cn.zenrevik.mod.vipnew.pay.CostDeducter;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter.OnItemClickListener;
import cn.zenrevik.ui.mine.vipnew.DownLoadChoiceAdapter;
import cn.zenrevik.ui.mine.vipnew.QualityCheckItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadDialog extends ListDialog {
	/**
	 * Indexed by mCheckId, so the order must match the QUALITY_ ids: 0 gives Q_AUTO, 1 Q_LOW, 2
	 * Q_HIGH, 3 Q_PERFECT, 4 Q_LOSSLESS.
	 */
	private static final DownloadProxy.Quality[] QUALITYS = new DownloadProxy.Quality[] {
			DownloadProxy.Quality.Q_AUTO, DownloadProxy.Quality.Q_LOW,
			DownloadProxy.Quality.Q_HIGH, DownloadProxy.Quality.Q_PERFECT,
			DownloadProxy.Quality.Q_LOSSLESS };
	private static final int QUALITY_S = 1;
	private static final int QUALITY_H = 2;
	private static final int QUALITY_P = 3;
	private static final int QUALITY_FF = 4;
	/**
	 * Id of the selected quality and index into QUALITYS; it stays 0 (Q_AUTO) when no offered item
	 * matches the saved preference, for example a saved lossless choice on a song without a
	 * lossless resource.
	 */
	int mCheckId = 0;
	

	

	DownLoadChoiceAdapter mAdapter;

	private Music curMusic;
	/**
	 * Prompt to show after a tap; null means a tapped item downloads at once.
	 */
	DialogHolder dialogHolder;
	/**
	 * Passed to downloadSingMusic when no prompt is shown; refreshViewForVipHasOpenVip is the only
	 * place that sets it true.
	 */
	boolean takeCost;
	/**
	 * Charge data given to init; its checkedId is set to mCheckId after the list is built and
	 * after each tap.
	 */
	DownloadChargeData mData = null;
	/**
	 * Holds QualityCheckItem objects ordered lossless, perfect, high, fluent, leaving out
	 * qualities the song lacks; the same list object is handed to the adapter in createAdapter.
	 */
	List qualityItems = new ArrayList();


	public DownloadDialog(Context context) {
		super(context, "下载选择");
	}

	/**
	 * Called from init after refreshView has filled qualityItems.
	 */
	private void createAdapter() {
		mAdapter = new DownLoadChoiceAdapter(getContext());
		mAdapter.setList(qualityItems);
		mAdapter.setOnItemClickListener(onItemClickListener);
		setBaseKuwoAdapter(mAdapter);
	}

	/**
	 * Shows a toast and returns false when no network is available, true otherwise.
	 */
	final boolean checkNetWork() {

		if (!NetworkStateUtil.isAvaliable()) {
			ToastUtil.showDefault("没有联网，暂时不能使用哦");
			return false;
		}
		return true;
	}

	/**
	 * Download button listener for the VIP confirmation prompts; it always passes true, so a
	 * confirmed download goes through the cost deduction.
	 */
	private DialogInterface.OnClickListener onDownloadClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			downloadSingMusic(true);
		}
	};

	/**
	 * Non-VIP users choosing perfect or lossless get the VIP quality dialog instead of a download.
	 * Otherwise the song is queued at QUALITYS[mCheckId]: an addTask result of 0 means queued and
	 * is logged with the quality's ordinal, -2 means the file is already downloaded, and any other
	 * value means the task exists. The cost is deducted for a one-song list when takeCost is set.
	 * The dialog is dismissed even when no download manager exists.
	 */
	final void downloadSingMusic(boolean takeCost) {
		if (curMusic == null) {
			return;
		}
		if (!MusicChargeUtils.isVip()
				&& (QUALITYS[mCheckId] == DownloadProxy.Quality.Q_PERFECT || QUALITYS[mCheckId] == DownloadProxy.Quality.Q_LOSSLESS)) {
			// 提示对话框，当前账号无法下载该音质
			DialogUtils.showVipDownQualityDialog(this.curMusic);
		} else {
			IDownloadMgr downloadMgr = ModMgr.getDownloadMgr();
			if (downloadMgr != null) {
				int task = downloadMgr.addTask(curMusic,
						QUALITYS[mCheckId], true);
				if(task == 0) {
					ServiceLogUtils.logMusicOperation(MusicOperationLog.OperationType.Download, curMusic, null, QUALITYS[mCheckId].ordinal());
					ToastUtil.showDefault("开始下载");
				} else if (-2 == task) {
					ToastUtil.showDefault("歌曲文件已下载");
				} else {
					ToastUtil.showDefault("下载任务已存在");
				}
				// Runs whatever addTask returned, but only when a download manager exists.
				if (takeCost) {
					List<Music> list = new ArrayList<Music>();
					list.add(this.curMusic);
					CostDeducter.getInstance().deduct(list);
				}
			}
			dismiss();
		}
	}

	/**
	 * The list dialog is dismissed first. Perfect and lossless taps by logged-out users are
	 * refused and open the login dialog, but only when the appconfig flag key_open_login_quality
	 * is on. Otherwise the tapped item's id becomes mCheckId and mData.checkedId. With a prompt
	 * set, a confirmation dialog is shown, using the default listener when the prompt has none;
	 * without a prompt the song downloads with takeCost.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(BaseKuwoAdapter adapter, int position) {
			if (mAdapter != null) {
				dismiss();
				QualityCheckItem checkItem = ((QualityCheckItem) mAdapter
						.getItem(position));
				if (checkItem != null) {
					if ((checkItem.mId == QUALITY_P || checkItem.mId == QUALITY_FF)
							&& (ModMgr.getUserInfoMgr().getLoginState() == UserInfo.STATE_LOGOUT && ConfMgr.getBoolean("appconfig", "key_open_login_quality", false))) {
						DialogUtils.showLoginDialog(getContext());
						ToastUtil.showDefault("登录后就可以下载了~");
						return;
					}
					// Tapping an already checked item skips the reset; otherwise every non-null
					// item is cleared so only the tapped item stays checked.
					if (!checkItem.isChecked) {
						int size = qualityItems.size();
						for (int index = 0; index < size; index++) {
							if (qualityItems.get(index) != null) {
								((QualityCheckItem) qualityItems.get(index)).isChecked = false;
							}
						}
						checkItem.isChecked = true;
					}
					mCheckId = checkItem.mId;
					if (mData != null) {
						mData.checkedId = mCheckId;
					}
					
				}

				if (dialogHolder != null) {
					DialogInterface.OnClickListener listener = dialogHolder.onClickListener;
					if (listener == null) {
						listener = DialogHolder.DefaultOnClickListener;
					}
					// Prompts that set only okText, such as the logged-in charge prompts, get a
					// single button; prompts with both texts get two.
					if (TextUtils.isEmpty(dialogHolder.okText)
							|| TextUtils.isEmpty(dialogHolder.cancleText)) {
						DialogUtils.showSimpleWhiteDialog(getContext(), "酷我提示",
								dialogHolder.msg, dialogHolder.okText,
								listener);
					} else {
						DialogUtils.showSimpleWhiteDialog(getContext(), "酷我提示",
								dialogHolder.msg, dialogHolder.okText,
								dialogHolder.cancleText, listener);
					}
				} else {
					downloadSingMusic(takeCost);
				}
			}
		}
	};

	/**
	 * Both fields must be set before the refresh calls: refreshView stores the default checked id
	 * into mData, and initPayMsgView returns early unless curMusic and mData are both non-null.
	 */
	public void init(Music music, DownloadChargeData downloadChargeData) {
		this.curMusic = music;
		mData = downloadChargeData;
		refreshView();
		createAdapter();
		initPayMsgView();
	}

	/**
	 * Applies the song's download answer for the quality the charge check asked about. Without
	 * charge data nothing was asked of the billing server, and the dialog downloads as it is.
	 */
	private void initPayMsgView() {
		Music music = this.curMusic;
		if (music == null || mData == null) {
			return;
		}
		MusicAuthResult result = music.authInfo.getDownloadAuth(mData.getQuality());
		boolean vip = MusicChargeUtils.isVip();
		VipUserInfo vipInfo = ModMgr.getUserInfoMgr().getVipUser();
		// A VIP with maxDownCount 50 and usedDownCount 50 has 0 left, so hasDownLeft is false and
		// the not-enough prompt is chosen.
		boolean hasDownLeft = vipInfo != null && vipInfo.maxDownCount - vipInfo.usedDownCount > 0;
		// FREE, SONG_BUY and ALBUM_BUY clear the prompt so a tap downloads at once; VIP_BUY asks
		// for confirmation. VIP, SONG_VIP and ALBUM_VIP split on VIP status and remaining
		// downloads. Any other chargeType leaves the prompt and takeCost as they were.
		switch (result.chargeType) {
			case FREE:
				refreshViewForFree();
				break;
			case SONG_BUY:
				refreshViewForSongHasPay();
				break;
			case ALBUM_BUY:
				refreshViewForAlbumHasPay(result);
				break;
			case VIP_BUY:
				refreshViewForHasPayByVip(result);
				break;
			case SONG:
				refreshViewForPaySong(result);
				break;
			case ALBUM:
				refreshViewForPayAlbum(result);
				break;
			case VIP:
				if (!vip) {
					refreshViewForOpenVip(result);
				} else if (hasDownLeft) {
					refreshViewForVipHasOpenVip(result);
				} else {
					refreshViewForVipNoEnoughAndNoUpgrade(result);
				}
				break;
			case SONG_VIP:
				if (!vip) {
					refreshViewForSongOrVip(result);
				} else if (hasDownLeft) {
					refreshViewForVipHasOpenVip(result);
				} else {
					refreshViewForVipOrSongNoEnoughAndNoUpgrade(result);
				}
				break;
			case ALBUM_VIP:
				if (!vip) {
					refreshViewForPayAlbumOrVip(result);
				} else if (hasDownLeft) {
					refreshViewForVipHasOpenVip(result);
				} else {
					refreshViewForVipOrAlbumNoEnoughAndNoUpgrade(result);
				}
				break;
		}
	}

	private void refreshViewForAlbumHasPay(MusicAuthResult result) {
		takeCost = false;
		dialogHolder = null;
	}

	private void refreshViewForFree() {
		dialogHolder = null;
		takeCost = false;
	}

	/**
	 * Remaining downloads are clamped at 0 (max 100 and used 103 give 0) and shown in a two-button
	 * prompt whose download button runs onDownloadClick; curMusic goes through
	 * VipEncryptUtil.encrypt before the prompt is built.
	 */
	private void refreshViewForHasPayByVip(MusicAuthResult result) {
		VipUserInfo vipInfo = ModMgr.getUserInfoMgr().getVipUser();
		int leftDownCount = 0;
		if (vipInfo != null) {
			leftDownCount = (vipInfo.maxDownCount - vipInfo.usedDownCount);
			if (leftDownCount < 0) {
				leftDownCount = 0;
			}
		}

		VipEncryptUtil.encrypt(curMusic);
		takeCost = false;
		dialogHolder = new DialogHolder();
		dialogHolder.msg = MusicChargeUtils.getChargeMsg(leftDownCount);
		dialogHolder.okText = "下载";
		dialogHolder.cancleText = "取消";
		dialogHolder.onClickListener = onDownloadClick;
	}

	/**
	 * Logged-in users get one confirm button with the default listener. Logged-out users get two
	 * buttons, and the ok button opens the login dialog.
	 */
	private void refreshViewForPaySong(MusicAuthResult result) {
		dialogHolder = new DialogHolder();
		dialogHolder.msg = getContext().getResources().getString(R.string.pay_no_auth);
		if (UserInfoHelper.isLogin()) {
			dialogHolder.okText = "确定";
		} else {
			dialogHolder.cancleText = "确定";
			dialogHolder.okText = "已购买，登录";
			dialogHolder.onClickListener = new DialogHolder.ShowLoginDlgInterface(
					getContext());
		}
	}

	private void refreshViewForPayAlbum(MusicAuthResult result) {
		String longMsg = getContext().getResources().getString(R.string.pay_no_auth_album);
		dialogHolder = new DialogHolder();
		dialogHolder.msg = longMsg + "";
		if (UserInfoHelper.isLogin()) {
			dialogHolder.okText = "确定";
		} else {
			dialogHolder.cancleText = "确定";
			dialogHolder.okText = "已购买，登录";
			dialogHolder.onClickListener = new DialogHolder.ShowLoginDlgInterface(
					getContext());
		}

	}

	/**
	 * Same button layout as refreshViewForPaySong, with its own fixed message.
	 */
	private void refreshViewForPayAlbumOrVip(MusicAuthResult result) {
		dialogHolder = new DialogHolder();
		dialogHolder.msg = "此歌曲需付费，1"
				+ "请到手机版酷我音乐购买";
		if (UserInfoHelper.isLogin()) {
			dialogHolder.okText = "我知道了";
		} else {
			dialogHolder.cancleText = "我知道了";
			dialogHolder.okText = "已购买，登录";
			dialogHolder.onClickListener = new DialogHolder.ShowLoginDlgInterface(
					getContext());
		}
	}

	private void refreshViewForSongOrVip(MusicAuthResult result) {
		dialogHolder = new DialogHolder();
		dialogHolder.msg = "此歌曲需付费，2"
				+ "请到手机版酷我音乐购买";
		if (UserInfoHelper.isLogin()) {
			dialogHolder.okText = "我知道了";
		} else {
			dialogHolder.cancleText = "我知道了";
			dialogHolder.okText = "已购买，登录";
			dialogHolder.onClickListener = new DialogHolder.ShowLoginDlgInterface(
					getContext());
		}
	}

	/**
	 * One-button notice for non-VIP users on a VIP-only song, with no login option.
	 */
	private void refreshViewForOpenVip(MusicAuthResult result) {
		dialogHolder = new DialogHolder();
		dialogHolder.msg = getContext().getResources().getString(R.string.pay_by_vip);
		dialogHolder.okText = "我知道了";

	}

	/**
	 * Shown to VIPs with no downloads left; one button only.
	 */
	private void refreshViewForVipNoEnoughAndNoUpgrade(MusicAuthResult result) {

		dialogHolder = new DialogHolder();
		dialogHolder.msg = "版权方要求，请到手机版酷我音乐续费音乐包下月下载";
		dialogHolder.okText = "我知道了";

	}

	private void refreshViewForVipNoEnoughAndCanUpgrade(MusicAuthResult result) {
		dialogHolder = new DialogHolder();
		dialogHolder.msg = "版权方要求，下载本歌曲请到手机版酷我音乐升级音乐包";
		dialogHolder.okText = "我知道了";

	}

	private void refreshViewForVipOrSongNoEnoughAndCanUpgrade(
			MusicAuthResult result) {
		dialogHolder = new DialogHolder();
		dialogHolder.msg = "此歌曲需付费，5" + "请到手机版酷我音乐购买";
		if (UserInfoHelper.isLogin()) {
			dialogHolder.okText = "我知道了";
		} else {
			dialogHolder.cancleText = "我知道了";
			dialogHolder.okText = "已购买，登录";
			dialogHolder.onClickListener = new DialogHolder.ShowLoginDlgInterface(
					getContext());
		}

	}

	/**
	 * Chosen for a SONG_VIP song when the VIP has no downloads left; uses the same login-dependent
	 * buttons as refreshViewForPaySong.
	 */
	private void refreshViewForVipOrSongNoEnoughAndNoUpgrade(
			MusicAuthResult result) {
		dialogHolder = new DialogHolder();
		dialogHolder.msg = "此歌曲需付费，6" + "请到手机版酷我音乐购买";
		if (UserInfoHelper.isLogin()) {
			dialogHolder.okText = "我知道了";
		} else {
			dialogHolder.cancleText = "我知道了";
			dialogHolder.okText = "已购买，登录";
			dialogHolder.onClickListener = new DialogHolder.ShowLoginDlgInterface(
					getContext());
		}

	}

	private void refreshViewForVipOrAlbumNoEnoughAndCanUpgrade(
			MusicAuthResult result) {
		dialogHolder = new DialogHolder();
		dialogHolder.msg = "此歌曲需付费，3"
				+ "请到手机版酷我音乐购买";
		if (UserInfoHelper.isLogin()) {
			dialogHolder.okText = "我知道了";
		} else {
			dialogHolder.cancleText = "我知道了";
			dialogHolder.okText = "已购买，登录";
			dialogHolder.onClickListener = new DialogHolder.ShowLoginDlgInterface(
					getContext());
		}

	}

	/**
	 * Chosen for an ALBUM_VIP song when the VIP has no downloads left; uses the same button layout
	 * as the other charge prompts.
	 */
	private void refreshViewForVipOrAlbumNoEnoughAndNoUpgrade(
			MusicAuthResult result) {
		dialogHolder = new DialogHolder();
		dialogHolder.msg = "此歌曲需付费，4"
				+ "请到手机版酷我音乐购买";
		if (UserInfoHelper.isLogin()) {
			dialogHolder.okText = "我知道了";
		} else {
			dialogHolder.cancleText = "我知道了";
			dialogHolder.okText = "已购买，登录";
			dialogHolder.onClickListener = new DialogHolder.ShowLoginDlgInterface(
					getContext());
		}

	}

	/**
	 * The cost shown is the price truncated to int, with negatives shown as 0. For example, with
	 * price 1.0 and 12 downloads left, the message carries 12 and 1.
	 */
	private void refreshViewForVipHasOpenVip(MusicAuthResult result) {
		VipUserInfo vipInfo = ModMgr.getUserInfoMgr().getVipUser();
		int leftDownCount = 0;
		if (vipInfo != null) {
			leftDownCount = (vipInfo.maxDownCount - vipInfo.usedDownCount);
			if (leftDownCount < 0) {
				leftDownCount = 0;
			}
		}
		VipEncryptUtil.encrypt(curMusic);
		takeCost = true;
		dialogHolder = new DialogHolder();
		dialogHolder.msg = "还可以下载"
				+ leftDownCount
				+ "首付费歌曲，本次消耗"
				+ (int) (result.price > 0 ? result.price : 0)
				+ "首";
		dialogHolder.okText = "下载";
		dialogHolder.cancleText = "取消";
		dialogHolder.onClickListener = onDownloadClick;
	}

	private void refreshViewForSongHasPay() {
		takeCost = false;
		dialogHolder = null;
	}

	/**
	 * Reads the saved quality id (0 when never set) and adds one item per quality the song has,
	 * highest first. A saved id from 1 to 4 is checked by getSingDownItem; with no saved id, high
	 * is checked if offered, else fluent. For example, saved 0 on a song with only fluent and high
	 * checks high and sets mCheckId to 2.
	 */
	private void refreshView() {
		int qualityId = (int) ConfMgr.getLong("",
				"new_music_quality_when_download", 0L);
		if (curMusic != null) {

			QualityCheckItem item4 = getSingDownItem(MusicQuality.LOSSLESS,
					QUALITY_FF, qualityId);
			if (item4 != null) {
				qualityItems.add(item4);
			}

			QualityCheckItem item3 = getSingDownItem(MusicQuality.PERFECT,
					QUALITY_P, qualityId);
			if (item3 != null) {
				qualityItems.add(item3);
			}

			boolean hasHigh = false;
			QualityCheckItem item2 = getSingDownItem(
					MusicQuality.HIGHQUALITY, QUALITY_H, qualityId);
			if (item2 != null) {
				qualityItems.add(item2);
				hasHigh = true;
				// 未设置过下载音质时默认选中高品质
				if (qualityId <= 0) {
					item2.isChecked = true;
					mCheckId = QUALITY_H;
				}
			}

			QualityCheckItem item1 = getSingDownItem(MusicQuality.FLUENT,
					QUALITY_S, qualityId);
			if (item1 != null) {
				qualityItems.add(item1);
				// 没有高品质时默认选中流畅
				if (!hasHigh && qualityId <= 0) {
					item1.isChecked = true;
					mCheckId = QUALITY_S;
				}
			}
			// Copies the choice into the charge data only when at least one quality was offered.
			if (qualityItems.size() > 0 && mData != null) {
				mData.checkedId = mCheckId;
			}
		}
	}

	/**
	 * Returns null when the song or quality is missing or mCheckId is negative. Sizes are
	 * converted from bytes to megabytes with two decimals, so 4,194,304 bytes at bitrate 320 give
	 * (4.00Mb/320kbps), while lossless shows the format name instead of the bitrate. The item is
	 * pre-checked, and sets mCheckId, only when qualityId is positive and equals qualityIndex.
	 */
	private QualityCheckItem getSingDownItem(MusicQuality musicQuality,
			int qualityIndex, int qualityId) {
		if (curMusic == null || musicQuality == null || mCheckId < 0) {
			return null;
		}
		DecimalFormat df = new DecimalFormat("0.00");
		QualityCheckItem qualityCheckItem = null;
		String shengdao = musicQuality.getName();
		NetResource resource = curMusic.getResource(musicQuality);
		// Qualities with no resource or no format for this song are not offered.
		if (resource != null && resource.format != null) {
			qualityCheckItem = new QualityCheckItem();
			qualityCheckItem.mName = shengdao;
			String buf = df.format((resource.size / 1024f) / 1024f);
			StringBuilder sb = new StringBuilder();
			if (musicQuality == MusicQuality.LOSSLESS) {
				sb.append("(").append(buf).append("Mb").append("/")
						.append(resource.format.name()).append(")");
			} else {
				sb.append("(").append(buf).append("Mb").append("/")
						.append(resource.bitrate).append("kbps)");
			}
			qualityCheckItem.mSize = sb.toString();
			qualityCheckItem.mId = qualityIndex;
			if (qualityId > 0 && qualityIndex == qualityId) {
				switch (qualityId) {
					case QUALITY_S : {
						qualityCheckItem.isChecked = true;
						mCheckId = QUALITY_S;
						break;
					}
					case QUALITY_H : {
						qualityCheckItem.isChecked = true;
						mCheckId = QUALITY_H;
						break;
					}
					case QUALITY_P : {
						qualityCheckItem.isChecked = true;
						mCheckId = QUALITY_P;
						break;
					}
					case QUALITY_FF : {
						qualityCheckItem.isChecked = true;
						mCheckId = QUALITY_FF;
						break;
					}
				}
			}
		}

		return qualityCheckItem;
	}
}
