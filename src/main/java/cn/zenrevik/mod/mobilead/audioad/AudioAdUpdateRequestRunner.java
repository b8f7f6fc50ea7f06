/*
 * Fetches ad ids for a batch of songs on a network thread and parses the JSON array reply into two
 * maps keyed by Long song id. The maps go back to the audio ad manager's onGetAdComplete through
 * MessageManager.asyncRun. An empty body or a JSON error goes to onGetAdFailed instead. On these
 * paths the manager's in-progress flag is released.
 */
package cn.zenrevik.mod.mobilead.audioad;

import android.text.TextUtils;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.core.modulemgr.ModMgr;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioAdUpdateRequestRunner extends MessageManager.Runner {
	private static String TAG = "AudioAdUpdateRequestRunner";
	private String url;
	/**
	 * Passed back unchanged, so the manager's follow-up batch uses the same mode.
	 */
	boolean force;

	AudioAdUpdateRequestRunner(String url, boolean isForce) {
		LogMgr.debug(TAG, "isForce:" + isForce);
		this.url = url;
		this.force = isForce;
	}

	private String extractBody(HttpResult res) {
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

	public void parseResponse(String rid_cate_json) {
		// Expects an array of objects with id, radio_id and float_adid. For example,
		// [{"id":5,"radio_id":"","float_adid":"x"}] maps 5 to "-1" and 5 to "x", and the manager
		// treats "-1" as no ad. A JSONException at any element, such as a missing key, drops the
		// whole batch and reports failure.
		final HashMap ridMapAdId = new HashMap();
		final HashMap ridMapCate = new HashMap();
		try{
		JSONArray jsonArray = new JSONArray(rid_cate_json);
		int count = jsonArray.length();
		for(int i=0;i<count;i++)
		{
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			Long mid = jsonObj.getLong("id");
			String radioId = jsonObj.getString("radio_id");
			if(TextUtils.isEmpty(radioId))
				radioId="-1";
			ridMapAdId.put(mid, radioId);
			String category = jsonObj.getString("float_adid");
			ridMapCate.put(mid, category);
		}
		// The maps are final so the posted runner can read them; the manager is called through
		// asyncRun rather than directly from this thread.
		MessageManager.getInstance().asyncRun(new Runner() {

			@Override
			public void call() {
				ModMgr.getAudioAdMgr().onGetAdComplete(ridMapAdId, ridMapCate, force);
			}
		});
		} catch (JSONException e) {
			MessageManager.getInstance().asyncRun(new Runner() {

				@Override
				public void call() {
					ModMgr.getAudioAdMgr().onGetAdFailed(url);
				}
			});
			e.printStackTrace();
		}
	}

	@Override
	public void call() {
		LogMgr.debug(TAG, "URL:" + url);
		HttpSession session = new HttpSession(10000l);
		session.setRetry(true);
		String data = extractBody(session.get(url));
		LogMgr.debug(TAG, "data:" + data);
		if (!TextUtils.isEmpty(data)) {
			parseResponse(data);
		} else {
			MessageManager.getInstance().asyncRun(new Runner() {

				@Override
				public void call() {
					ModMgr.getAudioAdMgr().onGetAdFailed(url);
				}
			});
		}
	}
}
