/*
 * Starts the ad configuration download on a network thread and sends ad statistics as HTTP GETs
 * with no callback. Each statistics URL is the tracking base with aid, device, package, app and
 * login user parameters, plus the lower-cased statistics type and an optional extra query
 * fragment. It also holds the audio ad configuration that other code sets and reads.
 */
package cn.zenrevik.mod.mobilead;

import android.text.TextUtils;

import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.mod.mobilead.audioad.AudioAdConfInfo;

public class AdMgrImpl implements IAdMgr {
    private static final String TAG = AdMgrImpl.class.getSimpleName();

    private AudioAdConfInfo adConfInfo;
    /**
     * The userid is read from the user info manager when the URL is built, so each request carries
     * the current login.
     */
    private StringBuilder buildBaseUrl(String aid) {
        StringBuilder strb = new StringBuilder();
        strb.append("http://g.ads.example/g.real?");

        strb.append("aid=").append(aid);
        strb.append("&ver=").append(DeviceUtils.VERSION_CODE);
        strb.append("&cid=").append(DeviceUtils.getDeviceId());
        strb.append("&src=").append(DeviceUtils.INSTALL_SOURCE);
        strb.append("&packageName=").append(DeviceUtils.PACKAGE_NAME);
        strb.append("&packageSign=").append(DeviceUtils.SIGN);
        strb.append("&appuid=").append(App.getAppUid());

        strb.append("&userid=").append(ModMgr.getUserInfoMgr().getLoginUid());
        return strb;
    }

    private StringBuilder buildTypedUrl(String type, String aid) {
        StringBuilder strb = buildBaseUrl(aid);
        strb.append("&type=").append(type);
        return strb;
    }

    /**
     * No notify callback is passed, so neither the response nor a failure is seen here.
     */
    private void sendAsync(final String url) {
        HttpSession session = new HttpSession(10000L);
        session.asyncGet(url, (IHttpNotify) null);
        LogMgr.info(TAG, "asyncSendAdStatic-->" + url);
    }

    @Override
    public void init() {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new AdConfDownloadRunner());
    }

    @Override
    public void sendStatistics(StatisticsType sType, final String aid) {
        sendStatisticsWithExtra(sType, aid, null);
    }

    /**
     * extra is appended after "&" without encoding, so it must already be a "key=value" fragment.
     * An empty aid sends nothing.
     */
    public void sendStatisticsWithExtra(StatisticsType sType, String aid, String extra) {
        if (TextUtils.isEmpty(aid)) {
            return;
        }
        StringBuilder strb = buildTypedUrl(sType.toString().toLowerCase(), aid);
        if (extra != null) {
            strb.append("&").append(extra);
        }
        sendAsync(strb.toString());
    }

    @Override
    public void setAdConfInfo(AudioAdConfInfo adConfInfo) {
        // A null argument is ignored, so the previous configuration is kept.
        if(adConfInfo!=null) {
            this.adConfInfo = adConfInfo;
        }
    }

    @Override
    public void release() {

    }

    @Override
    public AudioAdConfInfo getAdConfInfo() {
        return adConfInfo;
    }

}
