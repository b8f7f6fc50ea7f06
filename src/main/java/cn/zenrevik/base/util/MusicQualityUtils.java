package cn.zenrevik.base.util;

import android.app.ProgressDialog;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.crypt.Base64Coder;
import cn.zenrevik.base.crypt.KuwoDES;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.kwmusiccap.MainActivity;

public class MusicQualityUtils implements IHttpNotify {

	/**
	 * The end of a quality fetch: onSuccess once the song's resources are read, onFailed else.
	 */
	public interface CheckMusicQualityListener {
		void onSuccess();

		void onFailed();
	}

	private static final String TAG = "MusicQualityUtils";
	private Music curMusic;
	private CheckMusicQualityListener mListener;
	
	private static final int TIME_OUT = 10*1000;
	private ProgressDialog progress = null;
	private HttpSession httpSession = null;
	private boolean isSend = false;

	@Override
	public void IHttpNotifyFailed(HttpSession conn, HttpResult ins) {
		LogMgr.d(TAG, "http async get failed");
		if (progress != null) {
			progress.dismiss();
		}
		isSend = false;
		if (mListener != null) {
			mListener.onFailed();
		}
		ToastUtil.showDefault("获取音质资源失败");
	}

	@Override
	public void IHttpNotifyFinish(HttpSession conn, HttpResult ins) {
		if (progress != null) {
			progress.dismiss();
		}
		isSend = false;
		// A response that is not OK or has no body clears the guard but calls no listener method
		// and shows no toast.
		if (ins != null && ins.isOk()) {
			final String xmlStr = ins.dataToString();
			if (null != xmlStr) {
				int result = curMusic.parseResource(xmlStr);
				// parseResource must return a positive value for the resources to count as loaded.
				if (result > 0) {
					if (mListener != null) {
						mListener.onSuccess();
					}
				} else {
					if (mListener != null) {
						mListener.onFailed();
					}
					ToastUtil.showDefault("获取音质资源失败");
				}
			}
		}
	}

	@Override
	public void IHttpNotifyProgress(
			HttpSession conn, 
			int totalLen, 
			int curLen,
			byte[] data, 
			int blockLen) {		
	}

	@Override
	public void IHttpNotifyStart(HttpSession conn, int totalLen, HttpResult ins) {
		progress = new ProgressDialog(MainActivity.getInstance());
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage("正在获取...");
	}

	public void fetchMusicQuality(Music music, CheckMusicQualityListener listener) {
		// Only one request per instance runs at a time. isSend is cleared by both the failure and
		// the finish callback.
		if (isSend) {
			return;
		}
		// 空或本地歌曲不能获取在线音质
		if (null == music || music.rid <= 0) {
			ToastUtil.showDefault("该歌曲不能下载");
			return;
		}
		
		curMusic = music;
		mListener = listener;
		
		// For rid 123 the query is "type=audio_res&rid=123". It is DES-encrypted, Base64-encoded
		// and appended to Host_N.
		StringBuffer cmd = new StringBuffer();
		cmd.append("type=audio_res");
		cmd.append("&rid=").append(music.rid);
		byte[] data = cmd.toString().getBytes();
		byte[] encodingData = KuwoDES.encrypt(data,
				data.length, KuwoDES.SECRET_KEY, KuwoDES.SECRET_KEY_LENGTH);
		String dest = new String(
				Base64Coder.encode(encodingData,
						encodingData.length));
		String url = UrlManagerUtils.Host_N + dest;

		isSend = true;
		httpSession = new HttpSession(TIME_OUT);
		httpSession.asyncGet(url, this);
	}

}
