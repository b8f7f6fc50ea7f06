/*
 * Fetches one song's audio ad description on a network thread and fills the SongAdInfo passed to
 * setAdInfo. It then fetches any missing asset: the audio through the download service's AD group,
 * and the big and small images synchronously with HttpSession. setRid and setAdInfo must be called
 * before the runner starts. cancel may come from another thread: the volatile active flag is
 * checked before the fields are filled and before each download, and cancel also removes the
 * queued audio download.
 */
package cn.zenrevik.mod.mobilead.audioad;

import android.text.TextUtils;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.JsonUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.service.DownloadProxy.DownGroup;
import cn.zenrevik.service.DownloadTask;
import cn.zenrevik.service.KwDownloadListener;
import cn.zenrevik.service.MainService;

import java.util.Map;

public class AudioAdRequestRunner extends MessageManager.Runner {

	private int quality, downloadTaskId;
	private String rid;
	SongAdInfo adInfo;
	private volatile boolean active = true;

	public AudioAdRequestRunner() {
		// -1 means no download task exists yet, so cancelDownload does nothing until startDownload
		// assigns an id.
		this.downloadTaskId = -1;
	}

	private String extractBody(HttpResult res) {
		// Returns null for a missing result, a non-OK result or empty content, and also when
		// decoding runs out of memory. The bytes are decoded with the platform default charset.
		if (res == null || !res.isOk() || res.getContent() == null)
			return null;
		byte[] content = res.data;
		String body = null;
		if (null == content)
			return null;
		try {
			body = new String(content);
		} catch (OutOfMemoryError e) {
		}
		return body;
	}

	private void startDownload(String url, String path) {
		// The task id is kept so that cancel can remove the task.
		downloadTaskId = MainService.getDownloadProxy().addTask(DownGroup.AD, url,
				path, new KwDownloadListener() {

					@Override
					public void onDownloadProgress(DownloadTask task,
							long progress, long size, long speed) {

					}

					@Override
					public void onDownloadError(DownloadTask task,
							int errorCode, String errorMessage) {
						LogMgr.debug("AudioAdRequestRunner", "startDownload error");
					}

					@Override
					public void onDownloadComplete(DownloadTask task) {
						postUpdate();

					}
				}, null);
	}

	private void downloadFile(String remote, String localPath, boolean isLarge) {
		// Blocks the runner's thread; the local path is stored in the big or small slot only when
		// the download succeeds.
		HttpSession session = new HttpSession(10000l);
		session.setRetry(true);
		boolean result = session.download(remote, localPath);
		if (result) {
			if (isLarge) {
				adInfo.setBigImgPath(localPath);
			} else {
				adInfo.setSmallImgPath(localPath);
			}
			postUpdate();
		}
	}

	private void fillAdInfo(Map obj, String rid) {
		// Clears noAd and copies the reply fields; a key missing from the map leaves that field
		// null.
		adInfo.setRid(rid);
		adInfo.setNoAd(false);
		adInfo.setAudioUrl((String) (obj.get("audio_url")));
		adInfo.setBigImgUrl((String) (obj.get("big_img_url")));
		adInfo.setBigJumpType((String) (obj.get("big_jump_type")));
		adInfo.setBigJumpUrl((String) (obj.get("big_jump_url")));
		adInfo.setBigJumpTitle((String) (obj.get("big_jump_title")));
		adInfo.setSmallImgUrl((String) (obj.get("small_img_url")));
		adInfo.setSmallJumpType((String) (obj.get("small_jump_type")));
		adInfo.setSmallJumpUrl((String) (obj.get("small_jump_url")));
		adInfo.setSmallJumpTitle((String) (obj.get("small_jump_title")));
		adInfo.setBigCountId((String) obj.get("count_id_bimg"));
		adInfo.setSmallCountId((String) obj.get("count_id_simg"));
	}

	private Map parseMap(String data) {
		if (TextUtils.isEmpty(data))
			return null;
		return JsonUtils.jsonToMap(data);
	}

	final void postUpdate() {
		MessageManager.getInstance().asyncRun(new MessageManager.Runner() {

			@Override
			public void call() {
			}
		});
	}

	private void cancelDownload() {
		if (downloadTaskId > 0) {
			MainService.getDownloadProxy().removeTask(downloadTaskId, true);
		}
	}

	public void cancel() {
		active = false;
		cancelDownload();
	}

	public void setAdInfo(SongAdInfo adInfo, int quality) {
		this.adInfo = adInfo;
		this.quality = quality;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	@Override
	public void call() {
		String url = UrlManagerUtils.getAudioAdInfo(rid, quality);
		LogMgr.debug("AudioAdRequestRunner", "URL:" + url);

		HttpSession session = new HttpSession(10000l);
		session.setRetry(true);
		String data = extractBody(session.get(url));
		LogMgr.debug("AudioAdRequestRunner", "data:" + data);
		if (!TextUtils.isEmpty(data)) {
			Map obj = parseMap(data);
			// If the runner was cancelled meanwhile, it returns without touching adInfo.
			if (obj == null || !active)
				return;
			// Only the string "true" counts as success; any other value marks the info as having
			// no ad.
			if ("true".equals(obj.get("success"))) {
				fillAdInfo(obj, rid);

				// 下载语音
				if (!KwFileUtils.isExist(adInfo.getAudioPath()) && active) {
					String remoteAudioUrl = (String) (obj.get("audio_url"));
					String audioExt = KwFileUtils
							.getFileExtension(remoteAudioUrl);
					// Path is audioDir + rid + "." + the remote extension, e.g. rid 123 with an
					// mp3 URL gives dirRoot + "a123.mp3".
					startDownload(remoteAudioUrl, AudioAdUtils.audioDir + rid
							+ "." + audioExt);
				}
				// 下载大尺寸图片
				if (!KwFileUtils.isExist(adInfo.getBigImgPath()) && active) {
					String remoteImageUrl = adInfo.getBigImgUrl();
					String fileExt = KwFileUtils.getFileExtension(remoteImageUrl);
					downloadFile(remoteImageUrl, AudioAdUtils.largeImageDir + rid
							+ "." + fileExt, true);
				}
				// 下载小尺寸图片
				if (!KwFileUtils.isExist(adInfo.getSmallImgPath()) && active) {
					String remoteImageUrl = adInfo.getSmallImgUrl();
					String fileExt = KwFileUtils.getFileExtension(remoteImageUrl);
					downloadFile(remoteImageUrl, AudioAdUtils.smallImageDir + rid
							+ "." + fileExt, false);
				}
			} else {
				// 不显示广告信息
				adInfo.setNoAd(true);
				postUpdate();
			}
		}
	}

}
