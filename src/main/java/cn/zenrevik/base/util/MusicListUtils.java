package cn.zenrevik.base.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.vipnew.DownloadChargeData;
import cn.zenrevik.base.bean.vipnew.MusicChargeData;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;
import cn.zenrevik.base.log.sevicelevel.bean.MusicOperationLog;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.KwCarPlay;
import cn.zenrevik.mod.list.IListMgr;
import cn.zenrevik.mod.list.ListHelp;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.mod.lyric.LyricsSendNotice;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.mod.vipnew.MusicChargeManager;
import cn.zenrevik.mod.vipnew.MusicChargeUtils;
import cn.zenrevik.mod.vipnew.VipFlowHelper;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.ui.dialog.DialogUtils;
import cn.zenrevik.ui.fragment.KwFragmentController;
import cn.zenrevik.ui.fragment.NowPlayingNewFragment;

import java.util.ArrayList;
import java.util.List;

public class MusicListUtils {

	public interface AddToListListener {
	}

	public interface CreateListListener {
	}

	public interface OnOperationCompeleteListener {
		void onOperationCompelete();

		void onOperationCancel();
	}

	/** What a delete of songs from a download page ended with. */
	public interface DeleteListener {
		void onDelereComplete(boolean success, List<Music> deleteMusics);
	}

	private static final String noSDTips = "sd卡不可用";
	private static final String noSpaceTips = "剩余空间不足，请清理后再试";
	private static final String NEW_LIST_TAG = "<create new pl>";
	private static List prepareAddMusicList;

	private static List listRadios;
	private static RadioButton checkedListRadio;

	/**
	 * 将音乐加入列表
	 * 
	 * @param music
	 */
	public static void addToList(Music music,
			AddToListListener addListener,
			OnOperationCompeleteListener completeListener) {
		// A single song is wrapped in a one-element list so both entry points share one path.
		List list = new ArrayList();
		list.add(music);
		addToList(list, addListener, completeListener);
	}

	/**
	 * 添加多首歌到列表
	 * 
	 * @param musicList
	 */
	public static void addToList(List musicList,
			AddToListListener addListener,
			OnOperationCompeleteListener compeleteListener) {
		
	}

	private static boolean checkDownloadPath() {
		return true;
	}

	public static boolean checkSDCard() {
		// check sdcard and free space
		if (!SDCardUtils.isAvaliable()) {
			ToastUtil.showDefault(noSDTips);
			return false;
		} else if (!KwFileUtils.isExternalSpaceAvailable()) {
			ToastUtil.showDefault(noSpaceTips);
			return false;
		}

		return true;
	}

	/**
	 * 清空当前列表
	 */
	@SuppressWarnings("unchecked")
	public static void clearCurMusicList() {
		MusicList list = ModMgr.getPlayControl().getNowPlayingList();
		if (list != null) {
			String listName = list.getName();
			ListType listType = list.getType();
			List musicList = list.toList();

			// Local lists are emptied through the local manager with the list object; all others
			// are removed by name through the list manager.
			if (ListHelp.isLocalType(listType)) {
				ModMgr.getLocalMgr().deleteMusics(list, musicList, true);
			} else {
				ModMgr.getListMgr().deleteMusics(listName, musicList);
			}

			LyricsSendNotice.sendNotice(null,
					LyricsDefine.DownloadStatus.NONE);

			// With the list emptied, the now-playing page is popped if it is on top.
			if (KwFragmentController.getInstance().getTopFragment() instanceof NowPlayingNewFragment) {
				KwFragmentController.getInstance().back();
			}
			ConfMgr.setStringValue("appconfig", "key_pre_play_list_from",
					"-1", true);

			// Car play receivers get the INIT status ordinal together with whatever the player
			// reports as now playing after the clear.
			KwCarPlay
					.sendPlayerStatusBroadcast(
							App.getInstance(),
							PlayProxy.Status.INIT
									.ordinal(),
							ModMgr.getPlayControl().getNowPlayingMusic());
		}
	}

	/**
	 * 清空列表
	 * 
	 * @param context
	 * @param list
	 */
	public static void clearList(final Context context, final MusicList list,
			final OnOperationCompeleteListener listener) {
		DialogUtils.showSimpleWhiteDialog(context, "乐听提示", "是否清空列表?", "清空",
				"取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list is read before the button is checked, so list must be non-null
						// even when the user cancels.
						String listName = list.getName();
						ListType listType = list.getType();
						List musicList = list.toList();
						dialog.dismiss();
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							if (ListHelp.isLocalType(listType)) {
								ModMgr.getLocalMgr().deleteMusics(list, musicList,
										true);
							} else {
								ModMgr.getListMgr().deleteMusics(listName,
										musicList);
							}
							// 清空后重置之前播放列表的来源
							ConfMgr.setStringValue("appconfig",
									"key_pre_play_list_from", "-1", true);
							if (listener != null)
								listener.onOperationCompelete();
							break;
						// Every button other than positive reports onOperationCancel.
						default:
							if (listener != null)
								listener.onOperationCancel();
							break;
						}

					}

				});
	}

	/**
	 * 创建新列表
	 * 
	 * @param listener
	 */
	public static void createList(CreateListListener listener) {
	}

	/**
	 * 删除列表
	 * 
	 * @param activity
	 * @param list
	 */
	public static void deleteList(FragmentActivity activity, MusicList list) {
	}

	/**
	 * 删除歌曲
	 * 
	 * @param context
	 * @param list
	 * @param musics
	 * @param listener
	 */
	public static void deleteMusics(final Context context,
			final MusicList list, final List musics,
			final OnOperationCompeleteListener listener) {
		DialogUtils.showSimpleWhiteDialog(context, null, "是否删除歌曲?",
				"删除", "取消", new DialogInterface.OnClickListener() {

					@Override
					@SuppressWarnings("unchecked")
					public void onClick(DialogInterface dialog, int buttonId) {
						String listName = list.getName();
						ListType listType = list.getType();

						// Unlike clearList, a non-positive button reports nothing to the listener.
						// The dialog is dismissed after the work in both cases.
						switch (buttonId) {
						case DialogInterface.BUTTON_POSITIVE:
							if (ListHelp.isLocalType(listType)) {
								// 批量删除
								ModMgr.getLocalMgr().deleteMusics(
										list, musics, true);
							} else {
								ModMgr.getListMgr().deleteMusics(listName,
										musics);
							}
							if (listener != null)
								listener.onOperationCompelete();
							break;
						default:
							break;
						}
						dialog.dismiss();
					}

				});
	}

	/**
	 * Deletes songs of a download page after the user confirms: downloaded MVs through the MV
	 * download module (their files too), local songs through the local module, others from their
	 * list. The listener hears whether they went.
	 */
	public static void deleteMusics(final Context context, final MusicList list,
			final List<Music> musics, final DeleteListener listener) {
		DialogUtils.showSimpleWhiteDialog(context, null, "是否删除歌曲?", "删除", "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int buttonId) {
						if (buttonId == DialogInterface.BUTTON_POSITIVE) {
							boolean success = true;
							if (list == ModMgr.getMVDownloadMgr().getCachedList()) {
								for (Music mv : musics) {
									success &= ModMgr.getMVDownloadMgr().removeCachedMv(mv, mv.mvQuality);
								}
							} else if (ListHelp.isLocalType(list.getType())) {
								success = ModMgr.getLocalMgr().deleteMusics(list, musics, true);
							} else {
								success = ModMgr.getListMgr().deleteMusics(list.getName(), musics);
							}
							if (listener != null) {
								listener.onDelereComplete(success, musics);
							}
						}
						dialog.dismiss();
					}
				});
	}

	/**
	 * 删除视频
	 * 
	 * @param context
	 * @param mv
	 * @param compeleteListener
	 */
	public static void deleteMv(Context context, final Music mv, String listType,
			final OnOperationCompeleteListener compeleteListener) {

		DialogUtils.showSimpleWhiteDialog(context, "乐听提示", "是否删除MV《" + mv.name
				+ "》?", "删除", "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		});
	}

	/**
	 * 下载音乐
	 * 
	 * @param context
	 * @param music
	 */
	public static void downloadMusic(Context context, Music music) {
		// 先判断联网状态可用
		if (NetworkStateUtil.isAvaliable()) {
			// A single song from this entry point is always requested as not perfect.
			downloadMusic(context, music, false);
		} else {
			ToastUtil.showDefault("没有联网，暂时不能用哦");
		}
	}

	/**
	 * 下载音乐
	 * 
	 * @param context
	 * @param music
	 * @param isPerfect
	 */
	public static void downloadMusic(Context context, Music music,
			boolean isPerfect) {
		// Storage is checked before charging, so no charge flow starts without room to save the
		// file.
		if (checkSDCard()) {
			MusicChargeManager.getInstance().checkCharge(context, music,
					isPerfect, -1);
		}
	}

	/**
	 * 下载多首歌曲
	 * 
	 * @param musics
	 */
	public static void downloadMusic(List musics) {
		// Multi-song downloads default to perfect quality.
		downloadMusic(musics, true);
	}

	/**
	 * 下载多首歌曲前检查网络和存储
	 * 
	 * @param musics
	 * @param isPerfect
	 */
	public static void downloadMusic(List musics, boolean isPerfect) {
		// 先判断联网状态可用
		if (NetworkStateUtil.isAvaliable()) {
			// 再判断sd卡可用
			if (!SDCardUtils.isAvaliable()) {
				ToastUtil.showDefault(noSDTips);
				return;
			} else if (!KwFileUtils.isExternalSpaceAvailable()) {
				ToastUtil.showDefault(noSpaceTips);
				return;
			}
		} else {
			ToastUtil.showDefault("没有联网，暂时不能用哦");
		}
	}

	/**
	 * 下载音乐
	 * 
	 * @param context
	 * @param music
	 * @param isPerfect
	 * @param charge
	 * @param vipFlag
	 */
	public static void downloadMusicInner(final Context context,
			final Music music, boolean isPerfect, MusicChargeData charge,
			int vipFlag) {
		// With no charge data, charging decides the path. When it is enabled the quality dialog
		// opens with the caller's vipFlag; otherwise the stored download quality setting chooses
		// between the dialog and an immediate download.
		if (charge == null) {
			if (MusicChargeUtils.isChargeOn()) {
				requestMusicQuality(context, music, isPerfect, vipFlag, charge);
			} else {
				int netLevel = (int) ConfMgr.getLongValue("",
						"new_music_quality_when_download", 0L);
				int savedLevel = ConfMgr.getIntValue("",
						"new_music_quality_when_download",
						SettingsDefualtValueUtls.getDownloadMode());

				// A stored level of 0 sends the user to the quality dialog with vipFlag -1. Any
				// other level downloads at once at the quality mapped from savedLevel.
				if (netLevel == 0) {
					requestMusicQuality(context, music, isPerfect, -1, charge);
				} else {
					boolean isChecked = checkDownloadPath();
					if (isChecked) {
						selQualityAndDownload(music, isChecked, savedLevel);
					}
				}
			}
		} else if (charge instanceof DownloadChargeData) {
			DownloadChargeData downloadCharge = (DownloadChargeData) charge;
			requestMusicQuality(context, (Music) downloadCharge.getMusics().get(0),
					downloadCharge.isPerfect, downloadCharge.pageSource, charge);
		}
	}

	/**
	 * 用户喜欢歌曲
	 * 
	 * @param music
	 */
	public static void favoriteSong(Music music) {
		if (!music.hasCopyright()) {
			ToastUtil.showDefault("此版权歌曲暂不支持");
			return;
		}
		if (!isFavorite(music)) {
			// insertMusic returns -1 on failure and -2 when the list is full. Any other value
			// counts as success and is logged as a Like.
			int result = ModMgr.getListMgr().insertMusicAt("我喜欢听", music, 0);
			if (-1 == result) {
				ToastUtil.showDefault("喜欢失败");
			} else if (-2 == result) {
				ToastUtil.showDefault("喜欢失败，列表已达到上限");
			} else {
				ToastUtil.showDefault("歌曲成功添加至我喜欢听列表");
				ServiceLogUtils.logMusicOperation(MusicOperationLog.OperationType.Like,
						music, null, -1);
			}
		} else {
			// Only a return of exactly 1 counts as removed, and the UnLike log is written only
			// then.
			if (1 == ModMgr.getListMgr().removeMusic("我喜欢听",
					music)) {
				ToastUtil.showDefault("已取消喜欢");
				ServiceLogUtils.logMusicOperation(
						MusicOperationLog.OperationType.UnLike, music, null, -1);
			} else {
				ToastUtil.showDefault("取消喜欢失败");
			}
		}
	}

	/**
	 * 判断音乐是否是本地或已下载
	 * 
	 * @param music
	 * @return
	 */
	public static boolean isDownloadedOrLocal(Music music) {
		if (music == null) {
			return false;
		}
		// Any exception while reading the lists is swallowed and reported as not downloaded.
		try {
			if (music.isLocalFile()) {
				return true;
			} else {
				MusicList list = ModMgr.getListMgr().getList(
						ListType.LIST_DOWNLOAD_FINISHED.getName());
				if (list != null) {
					return list.contains(music);
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 判断是否已经喜欢
	 * 
	 * @param music
	 * @return
	 */
	public static boolean isFavorite(Music music) {
		if (music != null) {
			MusicList list = ModMgr.getListMgr().getList(
					"我喜欢听");

			// A missing favourites list counts as not favourite.
			if (list != null && -1 != list.indexOf(music)) {
				return true;
			}
		}
		return false;
	}

	private static void realDownload(Music music, DownloadProxy.Quality quality) {
		// addTask returns 0 when the task starts and -2 when the file is already downloaded. Every
		// other value is reported as an existing task.
		int toast = ModMgr.getDownloadMgr().addTask(music, quality, true);
		if (toast == 0) {
			ToastUtil.showDefault("开始下载");
		} else if (-2 == toast) {
			ToastUtil.showDefault("歌曲文件已下载");
		} else {
			ToastUtil.showDefault("下载任务已存在");
		}
	}

	/**
	 * 列表重命名
	 * 
	 * @param list
	 */
	public static void renameList(MusicList list) {
	}

	/**
	 * 选择音质并下载
	 * 
	 * @param context
	 * @param music
	 * @param isPerfect
	 * @param vipFlag
	 * @param chargeData
	 */
	private static void requestMusicQuality(final Context context, final Music music,
			boolean isPerfect, int vipFlag, final MusicChargeData chargeData) {
		// The network fetch is skipped only when the song already carries more than one resource
		// and its best one has a non-zero bitrate.
		if (music.getBestResource() != null && music.getResources().size() > 1
				&& music.getBestResource().bitrate != 0) {
			// chargeData is cast to DownloadChargeData, so a non-null charge of another
			// MusicChargeData type throws ClassCastException; null passes the cast. The dialog
			// opens only when checkDownloadCharge returns false.
			boolean isCharge = VipFlowHelper.getInstance()
					.checkDownloadCharge(music, (DownloadChargeData) chargeData);
			if (!isCharge) {
				DialogUtils.showDownloadDialog(context, music, chargeData);
			}
		} else {
			// A new fetcher is made per call, so its in-flight guard never blocks a second request
			// started from here.
			MusicQualityUtils checkTask = new MusicQualityUtils();
			checkTask.fetchMusicQuality(music, new MusicQualityUtils.CheckMusicQualityListener() {

				// Nothing to do here; the fetcher has already shown its failure toast.
				@Override
				public void onFailed() {

				}

				@Override
				public void onSuccess() {
					if(!music.hasCopyright()){
						ToastUtil.showDefault("此版权歌曲暂不支持");
						return;
					}
					DialogUtils.showDownloadDialog(context, music, chargeData);
				}
			});
		}
	}

	/**
	 * 选择音质并下载
	 * 
	 * @param music
	 * @param isDonwload
	 * @param netLevel
	 */
	private static void selQualityAndDownload(Music music,
			boolean isDonwload, int netLevel) {
		// When isDonwload is false the song's own downloadQuality is used and netLevel is ignored.
		if (!isDonwload) {
			realDownload(music, music.downloadQuality);
		} else {
			DownloadProxy.Quality quality = DownloadProxy.Quality.Q_AUTO;

			// Levels 0 to 4 map to auto, low, high, perfect and lossless; any other value keeps
			// Q_AUTO.
			switch (netLevel) {
			case 0:
				quality = DownloadProxy.Quality.Q_AUTO;
				break;

			case 1:
				quality = DownloadProxy.Quality.Q_LOW;
				break;

			case 2:
				quality = DownloadProxy.Quality.Q_HIGH;
				break;

			case 3:
				quality = DownloadProxy.Quality.Q_PERFECT;
				break;

			case 4:
				quality = DownloadProxy.Quality.Q_LOSSLESS;
				break;
			}
			realDownload(music, quality);
		}
	}

	private static void showNameErrorToast(IListMgr.NameErrorType errType,
			String listName) {
		// Unhandled error types show no toast. listName is used only for EXISTS_NAME.
		switch (errType) {
		case EMPTY:
			ToastUtil.showDefault("请输入列表名");
			break;

		case ILLEGAL_CHAR:
			ToastUtil.showDefault("列表名不能包含\\/:*?\"<>|字符");
			break;

		case TOO_LONG:
			ToastUtil.showDefault("列表名不能超过20个汉字");
			break;

		case EXISTS_NAME:
			ToastUtil.showDefault("列表" + listName + "已存在");
			break;

		default:
			break;
		}
	}

}
