/*
 * Names and finalises single-song downloads; PlayMusicStrategy also reuses buildFileName for its
 * paths. buildFileName turns a sanitised title, artist and extension into a path in the download
 * directory. prepareFile puts the fetched file in place by decrypting, encrypting or copying,
 * depending on whether the target must be kwm. It then replaces the song's cached record, deletes
 * a superseded file and fills in the music's path, format and size.
 */
package cn.zenrevik.service.downloader.strategies;

import cn.zenrevik.base.bean.Sign;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwThreadPool.JobType;
import cn.zenrevik.p2p.FileServerJNI;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.service.downloader.DownCacheMgr.DownloadSongInfo;
import cn.zenrevik.service.downloader.FinalDownloadTask;

/**
 * 单曲模块下载策略
 */
public class DownloadMusicStrategy extends MusicStrategyBase {

	public static String buildFileName(FinalDownloadTask task) {
		StringBuilder newPath = new StringBuilder(DirUtils.getDirectory(2));
		// Titles over 48 characters keep only their first 48 before sanitising. For example, title
		// Song, artist A, format mp3 and encryptType 0 give the download directory plus
		// Song-A.mp3.
		if (task.music.name.length() > 48) {
			newPath.append(KwFileUtils.delInvalidFileNameStr(task.music.name.substring(0, 48)));
		} else {
			newPath.append(KwFileUtils.delInvalidFileNameStr(task.music.name));
		}
		newPath.append('-').append(KwFileUtils.delInvalidFileNameStr(task.music.artist));
		if (task.music.encryptType == 0) {
			newPath.append('.').append(task.format);
		} else {
			newPath.append('.').append("kwm");
		}
		return newPath.toString();
	}

	@Override
	public boolean prepareFile(final FinalDownloadTask task) {
		if (!task.srcPath.equals(task.dstPath)) {
			String srcPath = task.srcPath;
			String dstPath = task.dstPath;
			boolean ret = false;
			// Read before deleteSongInfo below so the previous file's path is still known.
			DownloadSongInfo old = DownCacheMgr.getSongInfo(task.music.rid, 0);
			if (task.music.encryptType == 0) {
				// 源文件为kwm时解密，否则直接拷贝
				if (FileServerJNI.loaded && FileServerJNI.isKwmPocoFile(task.srcPath)) {
					ret = FileServerJNI.Decrypt(task.srcPath, task.dstPath);
				} else {
					ret = DownCacheMgr.copyFile(task.srcPath, task.dstPath);
				}
				// A failed decrypt or copy returns before the cache record or the music fields are
				// touched.
				if (ret == false) {
					return false;
				}
				// 在后台线程写入媒体库
				KwThreadPool.runThread(JobType.NORMAL, new Runnable() {
					@Override
					public void run() {
						addToMediaStore(task);
					}
				});
			} else {
				// 保存为kwm：源文件不是kwm时加密转换
				if (!FileServerJNI.loaded || !FileServerJNI.isKwmPocoFile(srcPath)) { 
					// Bitrate and format are joined and lowercased, so 320 and MP3 give 320mp3.
					// The sign falls back to a new Sign when the URL result or its sign is null.
					String fileEXT = (task.bitrate + task.format).toLowerCase();
					Sign sn = new Sign();
					if (task.urlResult != null && task.urlResult.getSign() != null) {
						sn = task.urlResult.getSign();
					}
					DownCacheMgr.encryptFile(srcPath, dstPath, sn, fileEXT, task.music);
					DownCacheMgr.deleteTempFile(srcPath);
					addToMediaStore(task);
				} else {
					ret = DownCacheMgr.copyFile(srcPath, dstPath);
					if (ret == false) {
						return false;
					}
				}
			}
			DownCacheMgr.deleteSongInfo(task.music.rid);
			// The old file is removed only when it sits at a different path, so downloading again
			// to the same path keeps the new file.
			if (old != null && !old.path.equals(task.dstPath)) {
				KwFileUtils.deleteFile(old.path);
			}
		}
		// Also reached when source and destination are equal, so a successful call always leaves
		// the music pointing at dstPath.
		task.music.filePath = task.dstPath;
		task.music.fileFormat = KwFileUtils.getFileExtension(task.dstPath);
		task.music.fileSize = KwFileUtils.getFileSize(task.dstPath);
		if (task.bitrate > 0) {
			DownCacheMgr.addSongInfo(task.music.rid, task.bitrate, task.dstPath);
		}
		return true;
	}

	@Override
	public String getFilePath(FinalDownloadTask task) {
		return super.getFilePath(task);
	}

	@Override
	public String getCachePath(FinalDownloadTask task) {
		return buildFileName(task);
	}
}
