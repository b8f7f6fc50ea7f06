/*
 * Obtains a temporary (virtual) user identity for playback without login: a request URL is built
 * from device and app parameters, fetched on a network pool thread, and the JSON reply is parsed.
 * On a "succ" reply the returned vid and vSid are saved to config under the temporary_pay_uid and
 * temporary_pay_sid keys before the listener's onSuccess is called; every other outcome reported
 * here ends in onFail. The caller's taskSource string is passed back unchanged in each callback,
 * so one listener can tell its requests apart.
 */
package cn.zenrevik.mod.vipnew.nologin;

import android.os.Build;
import android.text.TextUtils;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSupport;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.ui.urlmanage.KSingUrlManagerUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 获取虚拟用户id
 */
public class NoLoginPlayMgr {
    /**
     * Created lazily on the first getInstance call and then reused by every later call.
     */
    private static NoLoginPlayMgr mInst = null;

    public static NoLoginPlayMgr getInstance(){
        if(mInst == null){
            mInst = new NoLoginPlayMgr();
        }
        return mInst;
    }

    /**
     * 拼装公共参数
     */
    private String buildCommonParams(StringBuilder buffer){
        // 添加公共参数
        buffer.append("&src="+ DeviceUtils.INSTALL_SOURCE);
        buffer.append("&packageName="+DeviceUtils.PACKAGE_NAME);
        buffer.append("&packageSign="+DeviceUtils.SIGN);
        buffer.append("&version="+DeviceUtils.VERSION_CODE);
        buffer.append("&dev_id=");
        // The device id slot carries the app uid, or "0" when no uid is available, so this field
        // is never left empty.
        String uid = App.getAppUid();
        if (!TextUtils.isEmpty(uid)) {
            buffer.append(uid);
        } else {
            buffer.append("0");
        }
        buffer.append("&dev_name="+DeviceUtils.VERSION_NAME);
        buffer.append("&devType=");
        // Spaces are stripped from the model name before it is appended, for example "SM G9"
        // becomes "SMG9".
        if (Build.MODEL.contains(" ")) {
            String tmpModel = Build.MODEL.replaceAll(" ", "").trim();
            buffer.append(tmpModel);
        } else {
            buffer.append(Build.MODEL);
        }
        buffer.append("&sx="+ DeviceUtils.getKsingSecretKey());
        buffer.append("&from=android");
        buffer.append("&devResolution=");
        // Resolution is sent as width*height, for example 1080*1920.
        buffer.append(DeviceUtils.WIDTH + "*" + DeviceUtils.HEIGHT);
        // Returns the whole buffer, including anything the caller put in it before these fields.
        return buffer.toString();
    }


    /**
     * 虚拟用户接口url
     */
    private String buildTempUserUrl() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("&dev_name="+ DeviceUtils.VERSION_NAME);
        // The query string is handed to createUrl as bytes, and the logged result is the final URL
        // that requestTempUser fetches.
        String url = KSingUrlManagerUtils.createUrl("http://vuser.example/US_NEW/app/vuser?f=ar&q=",
                buildCommonParams(buffer).getBytes());
        LogMgr.debug("NologinPayMgr", "TEMP_URL:" + url);
        return url;
    }

    /**
     * 请求虚拟用户id
     * @param listener 回调接口
     * @param taskSource   任务来源
     */
    public void requestTempUser(final CallBackTempUserInfoListener listener, final String taskSource) {
        // The URL is built on the calling thread; only the HTTP fetch and the listener callbacks
        // run on the network pool thread.
        final String TEMP_USER_URL = buildTempUserUrl();
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {

            @Override
            public void run() {
                HttpResult result = HttpSupport.visitURLData(TEMP_USER_URL, new String[] { HttpMgr.PROTOCOL_UTF8_ENCODE });
                // On a null result or any status other than RESULT_NORMAL, onFail is called.
                if (result != null && result.getStatus() == HttpResult.RESULT_NORMAL) {
                    String json = result.getWebContent();
                    handleTempUserResponse(listener, taskSource, json);
                } else {
                    listener.onFail(taskSource);
                }
            }
        });
    }

    /**
     * 处理虚拟用户接口的响应结果
     * @param listener 回调接口
     * @param taskSource 任务来源
     * @param json 响应数据
     */
    final void handleTempUserResponse(CallBackTempUserInfoListener listener, String taskSource, String json) {
        try {
            // A body that is not JSON ends in the catch below, which calls onFail.
            JSONObject resObj = new JSONObject(json);
            // optString yields an empty string when result is missing, which falls through to the
            // final else branch and fails.
            String result = resObj.optString("result");
            if("fail".equals(result)) {
                String status = resObj.optString("status"); // 失败状态码
                listener.onFail(taskSource);
            } else if("succ".equals(result)) {
                // optInt gives 0 if vid is absent; both values are stored before onSuccess so the
                // listener can read them back from config.
                int vid = resObj.optInt("vid");
                String vSid = resObj.optString("vSid");
                ConfMgr.setIntValue("", "temporary_pay_uid", vid, false);
                ConfMgr.setStringValue("", "temporary_pay_sid",vSid, false);
                listener.onSuccess(taskSource);
            } else {
                LogMgr.debug("NologinPayMgr", "获取虚拟id解析异常：" + json);
                listener.onFail(taskSource);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFail(taskSource);
        }
    }

    /**
     * 获取虚拟用户id接口回调
     *
     */
    public interface CallBackTempUserInfoListener{
        public void onSuccess(String taskSource);
        public void onFail(String taskSource);
    }
}
