/*
 * Defines the lyric ad cache directory under the shared ad directory, a blocking download helper,
 * and an entry point that runs a job through MessageManager.syncRun when its guards allow.
 */
package cn.zenrevik.mod.mobilead.audioad;

import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.kwmusiccap.App;

import java.util.Map;

public class LyricFloatAdUtil {
	private static final String rootDir = DirUtils
			.getDirectory(14);
	static final String lyricAdDir = rootDir + "lyricad";

	Map adMap;
	private boolean requested = false;

	// 下载文件
	final boolean downloadFile(String remote, String localPath, boolean isLarge) {
		// Blocks the calling thread and returns whether the download succeeded.
		HttpSession session = new HttpSession(10000l);
		session.setRetry(true);
		return session.download(remote, localPath);
	}

	public void showLyricAd(final boolean force) {
		// 歌词广告判断是否重复播放
		if (requested)
			return;
		// Unless force is set, nothing runs while the app is in the background; a prior request
		// also stops it.
		if (!force && !App.IS_FORGROUND)
			return;
		MessageManager.getInstance().syncRun(new MessageManager.Runner() {

			@Override
			public void call() {
			}
		});
	}

}
