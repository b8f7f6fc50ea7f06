/*
 * Decides where MV downloads are stored and how they are finalised. The final path and the cache
 * path each join a DirUtils directory to a name built from the resource id and a quality tag.
 * Preparing the file copies source to destination unless the two paths already match.
 */
package cn.zenrevik.service.downloader.strategies;

import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.service.downloader.FinalDownloadTask;

/**
 * 下载MV模块下载策略
 */
public class DownMVStrategy extends MusicStrategyBase {

	/**
	 * Maps each of the five MV qualities to a tag; any other quality gets null.
	 */
	private String getQualitySuffix(DownloadProxy.Quality quality) {
		if (quality == DownloadProxy.Quality.Q_MV_HIGH) {
			return "MP4";
		} else if (quality == DownloadProxy.Quality.Q_MV_LOW) {
			return "MP4L";
		} else if (quality == DownloadProxy.Quality.Q_MV_HD) {
			return "MP4HV";
		} else if (quality == DownloadProxy.Quality.Q_MV_SD) {
			return "MP4UL";
		} else if (quality == DownloadProxy.Quality.Q_MV_BD) {
			return "MP4BD";
		} else {
			return null;
		}
	}

	private String buildFileName(FinalDownloadTask task) {
		return task.music.rid + "_" + getQualitySuffix(task.quality) + ".mp4";
	}

	@Override
	public boolean prepareFile(FinalDownloadTask task) {
		if (task.srcPath.equals(task.dstPath)) {
			return true;
		} else {
			return DownCacheMgr.copyFile(task.srcPath, task.dstPath);
		}
	}

	@Override
	public String getFilePath(FinalDownloadTask task) {
		return DirUtils.getDirectory(7) + buildFileName(task);
	}

	@Override
	public String getCachePath(FinalDownloadTask task) {
		return DirUtils.getDirectory(21) + buildFileName(task);
	}
}
