/*
 * Default strategy plus shared helpers for the download strategies. Final files are .dat paths in
 * a cache directory fixed once at class load. Cache paths are either a generated .song name or the
 * source itself, and prepareFile is a plain copy. addToMediaStore registers a finished file with
 * the Android media library and is called by the subclasses.
 */
package cn.zenrevik.service.downloader.strategies;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.service.downloader.FinalDownloadTask;

import java.util.Locale;

public class MusicStrategyBase implements IStrategy {

	private static final String cacheDir;
	private static final MusicQuality[] qualities;

	static {
		cacheDir = DirUtils.getDirectory(7);
		qualities = new MusicQuality[] { null, MusicQuality.FLUENT,
				MusicQuality.HIGHQUALITY, MusicQuality.PERFECT,
				MusicQuality.LOSSLESS };
	}

	/**
	 * For example, rid 123, br 320, fileType mp3 and suffix mp3 give cacheDir plus
	 * 123.320.mp3.mp3.dat.
	 */
	public static String buildDatPath(long rid, int br, String fileType,
			String suffix) {
		return String.format(Locale.CHINA,
				"%s%d.%d.%s.%s.%s", cacheDir, rid, br,fileType,suffix,"dat");                         
	}

	@Override
	public boolean prepareFile(FinalDownloadTask task) {
		return DownCacheMgr.copyFile(task.srcPath, task.dstPath);
	}

	@Override
	public String getFilePath(FinalDownloadTask task) {
		// Dereferences task.urlResult, so it must be set before this is called.
		return buildDatPath(task.music.rid, task.bitrate, task.urlResult.fileType,task.format);
	}

	@Override
	public String getCachePath(FinalDownloadTask task) {
        // Only temporary sources get a generated name in cacheDir; any other source is used in
        // place.
        if(DownCacheMgr.isTempFile(task.srcPath)) {
            return String.format(Locale.CHINA, "%s%d.%d.%s.%s", cacheDir, task.music.rid, task.bitrate,
                    task.format,"song");
        } else {
            return task.srcPath;
        }
	}

	protected final void addToMediaStore(final FinalDownloadTask task) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, task.music.name);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC,"1");
		values.put(MediaStore.Audio.AudioColumns.ALBUM,task.music.album);
		values.put(MediaStore.Audio.AudioColumns.ARTIST,task.music.artist);
		values.put(MediaStore.MediaColumns.MIME_TYPE,task.format);
		values.put(MediaStore.MediaColumns.DATA,task.dstPath);
		try {
			// The Uri returned by the insert is broadcast for a single-file scan. Any exception
			// falls back to a MEDIA_MOUNTED broadcast on the download directory, and a failure of
			// that broadcast is ignored.
			Uri newItemInserted = App.getInstance().getContentResolver().insert(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			App.getInstance().sendBroadcast(
					new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
							newItemInserted));
		} catch (Exception e) {
			// 插入失败时改为通知扫描整个下载目录
			Uri downloadDirUri = Uri.parse(DirUtils.getDirectory(2));
			try {
				App.getInstance().sendBroadcast(
						new Intent("android.intent.action.MEDIA_MOUNTED",downloadDirUri));
			} catch (Exception ignored) {
			}
		}
	}

}
