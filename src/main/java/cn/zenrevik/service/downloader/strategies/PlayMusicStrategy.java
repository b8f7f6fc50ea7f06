/*
 * Decides where streamed songs are cached and, after download, whether they are kept as saved
 * downloads. getCachePath must run before prepareFile. It reads the save-while-playing setting,
 * the song's play mode and the charging switch, and stores the outcome in downloadWhenPlay and
 * isCharged. prepareFile then uses those fields to update the music fields, the cached song record
 * and the media library.
 */
package cn.zenrevik.service.downloader.strategies;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwThreadPool.JobType;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.mod.settings.KwSettingMgr;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.mod.vipnew.MusicChargeUtils;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.service.downloader.DownCacheMgr.DownloadSongInfo;
import cn.zenrevik.service.downloader.FinalDownloadTask;

/**
 * 播放缓存策略
 */
public class PlayMusicStrategy extends MusicStrategyBase {

	/**
	 * Set by getCachePath; true only when the setting is on, playMode is 1 and the size limit has
	 * not been reached.
	 */
	private boolean downloadWhenPlay;
	private boolean isCharged;

	int playMode;

	public PlayMusicStrategy() {
		this.downloadWhenPlay = true;
	}

	/**
	 * Fetches the old record before deleting it so that a file at another path can still be
	 * removed.
	 */
	private void cleanOldSongFile(FinalDownloadTask task) {
		DownloadSongInfo old = DownCacheMgr.getSongInfo(task.music.rid, 0);
		DownCacheMgr.deleteSongInfo(task.music.rid);
		if (old != null && !old.path.equals(task.dstPath)) {
			KwFileUtils.deleteFile(old.path);
		}
	}

	@Override
	public boolean prepareFile(final FinalDownloadTask task) {

		boolean ret = false;
		boolean needUpdateDb = false;

		// A complete local source is used in place by pointing dstPath at it. needUpdateDb stays
		// false, so the uncharged branch skips the background media-store insert.
		if (DownCacheMgr.isLocalPath(task.srcPath)) {
			if (DownCacheMgr.fileExists(task.srcPath)&& DownCacheMgr.isCompleteFile(task.srcPath)) {
				// 直接使用源文件，不再拷贝
				task.dstPath= task.srcPath;
				ret = true;
			} else {
				ret = DownCacheMgr.copyFile(task.srcPath, task.dstPath);
				needUpdateDb = true;
			}
		} else {
			ret = DownCacheMgr.saveDownloadedFile(task.srcPath, task.dstPath);
			needUpdateDb = true;
		}
		
		if (ret == true) {
			// In charge mode the song is kept as a download only if it is playable, and the record
			// and media store are then updated on this thread.
			if (isCharged == true) {
				if (downloadWhenPlay == true && task.music.isPlayable()==true) {
					cleanOldSongFile(task);
					task.music.filePath = task.dstPath;
					task.music.fileFormat = KwFileUtils.getFileExtension(task.dstPath);
					task.music.fileSize = KwFileUtils.getFileSize(task.dstPath);
					if (task.bitrate > 0) {
						DownCacheMgr.addSongInfo(task.music.rid, task.bitrate, task.dstPath);
					}
					addToMediaStore(task);
				}
			} else {
				if (downloadWhenPlay == true) {
					cleanOldSongFile(task);
					task.music.filePath = task.dstPath;
					task.music.fileFormat = KwFileUtils.getFileExtension(task.dstPath);
					task.music.fileSize = KwFileUtils.getFileSize(task.dstPath);
				}
			}

			// Only the uncharged case gets here. It repeats the field updates, adds the record
			// when bitrate is positive, and inserts into the media store on a background thread.
			if (downloadWhenPlay == true && isCharged == false) {
				task.music.filePath = task.dstPath;
				task.music.fileFormat = DownCacheMgr.getFileFormat(task.dstPath);
				task.music.fileSize = KwFileUtils.getFileSize(task.dstPath);
				if (task.bitrate > 0) {
					DownCacheMgr.addSongInfo(task.music.rid, task.bitrate, task.dstPath);
				}
				if (needUpdateDb == true) {
					KwThreadPool.runThread(JobType.NORMAL,new Runnable() {
						@Override
						public void run() {
							addToMediaStore(task);
						}
					});
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public String getFilePath(FinalDownloadTask task) {
		return super.getFilePath(task);
	}

	@Override
	public String getCachePath(final FinalDownloadTask task) {
		this.downloadWhenPlay = ConfMgr.getBooleanValue("", "download_when_play_setting_enable", SettingsDefualtValueUtls.isDownloadWhenListen());
		// playMode is read through MessageManager's synchronous call, and any value other than 1
		// turns saving off for this task.
		MessageManager.getInstance().syncRun(new MessageManager.Caller(){
			@Override
			public void call() {
				playMode = task.music.playMode;
			}});
		if (playMode != 1) {
			downloadWhenPlay = false;
		}
		if (downloadWhenPlay == true) {
			// 如果是边听边存，则判断当前所有边听边存的文件大小
			int limit = KwSettingMgr.getInstance().getIntValue("isLimitDownload", 0);
			if (limit > 0) {
				long downPathLen = KwFileUtils.getDirSize(
						DirUtils.getDirectory(2), true);
				// The limit is in megabytes, so 500 gives 500*1024*1024 = 524288000 bytes, and the
				// L suffix keeps the product in long. Reaching the limit switches the setting off
				// persistently and tells the user.
				if (downPathLen >= limit * 1024L * 1024L) {
					// 边听边存的文件已经大于设置值，不可以进行边听边存，关闭该开关
					ConfMgr.setBooleanValue("",
							"download_when_play_setting_enable", false, true);
					ToastUtil.showDefault("您的内存卡下载目录限制为"+ limit +"M，系统自动关闭边听边存功能，请清理下载目录后手动开启");
					downloadWhenPlay = false;
				}
			}
		}
		isCharged = MusicChargeUtils.isChargeOn();
		if (isCharged == true) {
			// 收费模式，判断歌曲是否可播放
			boolean isPlayable = true;
			if (task != null && task.music != null) {
				isPlayable = task.music.isPlayable();
			}
			// Saved songs get DownloadMusicStrategy's download-directory name; otherwise the base
			// cache name or the source path is returned.
			if (downloadWhenPlay&& isPlayable) {
				// 开启了边听边存且可播放时返回下载目录的文件名，否则返回缓存目录的文件名
				return DownloadMusicStrategy.buildFileName(task);
			} else {
				return super.getCachePath(task);
			}

		} else {
			if (downloadWhenPlay) {
				return DownloadMusicStrategy.buildFileName(task);
			} else {
				return super.getCachePath(task);
			}
		}
	}
}
