/*
 * Fetches the splash ad configuration, shows at most one cached ad and reports every other
 * outcome. start makes sure AdserviceLogMgr is running and posts the request. The response handler
 * downloads resources for every unexpired ad, and plays the audio and shows the image of the first
 * started ad whose two resources are already cached, unless isPlayedAd finds it inside the
 * frequency period. Each case where no ad is shown goes through error(), which reports an action
 * code and calls adCallback.error. The resource cache directory is also wiped at most once per
 * stored interval, after a five-minute delay.
 */
package cn.zenrevik.kwmusiccap.ad;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpNotify;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.RequestUtils;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.kwmusiccap.ad.entity.AdEntity;
import cn.zenrevik.kwmusiccap.ad.entity.AdImgEntity;
import cn.zenrevik.service.downloader.DownCacheMgr;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentAdController
{
    final static String BASH_URL = "http://ad.tencentmusic.com/access"; //腾讯广告请求地址

    List<AdEntity> adEntityList; //广告信息列表

    private final static String LAST_SHOW_AD_PERIOD = "last_show_ad_period"; //上一次显示广告的时间

    private final static String LAST_CHECK_AD_CACHE = "last_check_ad_cache"; //上一次清除过期广告文件的时间

    private String adUrl;

    final AdImgCtrl adImgCtrl; //广告图片显示控制类

    final AdAudioCtrl adAudioCtrl; //广告音频播放控制类

    private final IAdCallback adCallback; //广告回调

    /**
     * errorUrlMain comes from the response's "Error" field; errorUrlInLine is set only when an ad
     * starts playing, so an image failure before that is reported to errorUrlMain through
     * error()'s fallback.
     */
    String errorUrlMain = ""; //主错误上报地址
    String errorUrlInLine = ""; //播放广告用的错误上报地址


    public TencentAdController(Activity activity, IAdCallback adCallback)
    {
        this.adCallback = adCallback;
        this.adImgCtrl = AdImgCtrl.getInstance(activity, adCallback, new IAdCallbackError() {
            @Override
            public void callbackError() {
                error(errorUrlInLine,"ImgDownFailed");
            }
        });
        this.adAudioCtrl = AdAudioCtrl.getInstance();
    }

    /**
     * 启动开屏广告
     */
    public void start()
    {
        AdserviceLogMgr.init();
        requestConfig();
    }


    /**
     * 清理过期的广告资源
     *
     * @param currentDate 当前时间
     */
    final void clearAdCacheRes(KwDate currentDate)
    {
        // A null date does nothing. The first call only stores the date; later calls wipe the
        // cache once the stored date, advanced by increase, is before currentDate, and then store
        // the new date.
        if (currentDate != null)
        {
            // 每30天清理一次广告文件
            String lastDate = ConfMgr.getStringValue("ad", LAST_CHECK_AD_CACHE, "");
            if (TextUtils.isEmpty(lastDate))
            {
                ConfMgr.setStringValue("ad", LAST_CHECK_AD_CACHE, currentDate.toDateString(), false);
            }
            else
            {
                KwDate lastCheckDate = new KwDate(lastDate);
                lastCheckDate.increase(2592000, 1);
                if (lastCheckDate.before(currentDate))
                {
                    // A one-thread executor that is shut down right after submitting still runs
                    // the queued task, then lets its thread end. The task sleeps five minutes,
                    // then deletes the whole directory getSavePath writes into, so every cached ad
                    // must be downloaded again.
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            return new Thread(r,"clearAdCacheRes");
                        }
                    });
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(300000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            KwFileUtils.deleteFile(DirUtils.getDirectory(22));
                        }
                    });
                    executor.shutdown();
                    // Stored at once, before the delayed delete runs, so if the process ends
                    // within those five minutes this round's delete does not happen.
                    ConfMgr.setStringValue("ad", LAST_CHECK_AD_CACHE, currentDate.toDateString(), false);
                }
            }
        }
    }


    /**
     * 下载广告资源
     *
     * @param url 广告资源地址
     */
    private void downAdRes(String url)
    {
        // Nothing is fetched when the final file already exists; otherwise the download resumes
        // into saveFile + ".dat" from the size DownCacheMgr reports for it, 0 when there is no
        // temp file.
        final String saveFile = getSavePath(url);

        if (!new File(saveFile).exists())
        {
            // 新的下载文件
            final HttpSession httpSession = new HttpSession(10000);
            final String tempPath = saveFile + ".dat";
            int downloadedSize = 0;
            File f = DownCacheMgr.getTempFile(tempPath);
            if (f != null)
            {
                downloadedSize = DownCacheMgr.getDownloadedSize(f);
                // A temp file whose size is positive and equals DownCacheMgr.getTotalSize(tempPath) is handed
                // to DownCacheMgr.saveDownloadedFile(tempPath, saveFile) without a new request.
                if (downloadedSize > 0 && downloadedSize == DownCacheMgr.getTotalSize(tempPath))
                {
                    DownCacheMgr.saveDownloadedFile(tempPath, saveFile);
                    return;
                }
            }
            httpSession.asyncDownload(url, downloadedSize, tempPath, new HttpNotify() {
                @Override
                public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
                    DownCacheMgr.saveDownloadedFile(tempPath, saveFile);
                }
            });
        }
    }

    /**
     * 出错时，上报日志并回调
     *
     * @param cgi 上报地址
     */
    final void error(String cgi, String errorType) {
        // An empty cgi falls back to errorUrlMain; the body is "action=" plus errorType. If both
        // URLs are empty the report is dropped, but adCallback.error still fires on every call.
        String cgiUrl = cgi;
        if (TextUtils.isEmpty(cgi))
        {
            cgiUrl = this.errorUrlMain;
        }
        AdserviceLogMgr.cgiReport(cgiUrl, "action=" + errorType);
        if (adCallback != null) {
            adCallback.error();
        }
    }

    public static String getSavePath(String url)
    {
        // Only the name getFullFileNameByPath returns is kept, so URLs that yield the same name
        // share one cache file.
        String fileName = KwFileUtils.getFullFileNameByPath(url);
        return DirUtils.getDirectory(22) + fileName;
    }

    /**
     * 判断广告资源是否为空
     *
     * @param staticResource 广告URL
     * @return true 代表空，文件未下载，还没有缓存
     */
    final boolean isCacheNull(String staticResource)
    {
        return !new File(getSavePath(staticResource)).exists();
    }

    /**
     * 是否展示过此广告
     *
     * @param period  间隔
     * @param current 当前时间
     * @return true 说明已展示过
     */
    final boolean isPlayedAd(int period, KwDate current)
    {
        // Both checks and records: a first call, or one outside the period, stores the current
        // time and returns false, so calling it marks the ad as shown. Inside the period it
        // returns true and keeps the old time, so the period counts from the last shown ad, not
        // the last request.
        long lastDateTimeStamp = ConfMgr.getLongValue("ad", LAST_SHOW_AD_PERIOD, 0L);
        if (lastDateTimeStamp == 0)
        {
            ConfMgr.setLongValue("ad", LAST_SHOW_AD_PERIOD, current.getTime(), false);
            return false;
        }
        else
        {
            KwDate lastDate = new KwDate(lastDateTimeStamp);
            lastDate.increase(1, period);
            if (current.before(lastDate))
            {
                return true;
            }

            ConfMgr.setLongValue("ad", LAST_SHOW_AD_PERIOD, current.getTime(), false);
        }
        return false;
    }

    /**
     * 请求广告配置信息
     */
    private void requestConfig()
    {
        // The JSON is sent form-style as Request=<json>, encoded with the platform default
        // charset.
        String json = AdJsonParse.getRequestJson();
        LogMgr.e("json", json);
        String param = "Request=" + json;
        byte[] bytes = param.getBytes();
        RequestUtils.TSNetworkCallBack listener = new RequestUtils.TSNetworkCallBack()
        {
            //请求失败
            @Override
            public void onFail(String error)
            {
                error(errorUrlMain,"Request");
            }

            //请求成功
            @Override
            public void onSuccess(JSONObject result) throws JSONException
            {
                boolean isNullCache = false;
                boolean isStart = false;
                boolean isPlayAd = false;
                boolean isOverdue = false;
                KwDate currentDate = new KwDate();
                //日志上报cgi
                errorUrlMain = result.optString("Error");
                // CurrentTime is in seconds; it replaces the device clock only when positive and
                // later. Example: device at T and server at T+60 s gives currentDate T+60 s; a
                // server time behind the device is ignored.
                long currentTime = result.optLong("CurrentTime");
                currentTime *= 1000;
                if (currentDate.getTime() < currentTime && currentTime > 0)
                {
                    currentDate = new KwDate(currentTime);
                }

                //广告列表
                JSONArray adArray = result.optJSONArray("Ad");
                if (adArray == null || adArray.length() == 0) {
                    error(errorUrlMain,"JsonFailed");
                    return;
                }
                adEntityList = AdJsonParse.initJsonAd(adArray, new IAdCallbackError() {
                    @Override
                    public void callbackError() {
                        error(errorUrlMain,"JsonFailed");
                    }
                });

                // Expired ads only set isOverdue; every other ad has its resources downloaded; one
                // whose start is now or later sets isStart; a started ad with media and splash
                // image is played if both files are cached, else sets isNullCache. isPlayAd keeps
                // a second ad from being played.
                for (AdEntity adEntity : adEntityList) {
                    if (new KwDate(adEntity.endTime).before(currentDate)) {
                        isOverdue = true;
                    } else {
                        // 未过期的广告需要保存资源
                        saveFutureAd(adEntity);
                        // saveFutureAd has already run for this ad, so a temp file that was
                        // already complete went to saveDownloadedFile before the cache checks; a
                        // new download runs in the background for a later start.
                        if (!new KwDate(adEntity.startTime).before(currentDate)) {
                            //判断广播是否到达开播时间
                            isStart = true;
                        } else if (!isPlayAd && adEntity.media != null && adEntity.splashImg != null) {
                            //如果资源不为空
                            boolean mediaMissing = isCacheNull(adEntity.media.staticResource);
                            boolean imgMissing = isCacheNull(adEntity.splashImg.staticResource);
                            // The frequency check below runs only for the first ad that gets this
                            // far; if the period is not over, the handler returns at once and
                            // clearAdCacheRes is skipped.
                            if (!mediaMissing && !imgMissing) {
                                //本广告可用，且已开播，判断是否播放过
                                if (isPlayedAd(result.optInt("FrequencyControlPeriod"), currentDate)) {
                                    //已经播放过广告，跳过
                                    error(errorUrlMain,"Frequency");
                                    return;
                                }
                                isPlayAd = true;
                                //获取指定广告的错误地址
                                errorUrlInLine = adEntity.errorUrl;
                                //播放音频广告
                                adAudioCtrl.playAudioAd(adEntity.media);
                                adAudioCtrl.setErrorUrl(errorUrlInLine);
                                //显示图片广告
                                adImgCtrl.displaySplash(adEntity.splashImg);
                            } else {
                                isNullCache = true;
                            }
                        }
                    }
                }
                // Only one reason is reported, in the order NullCache, NoStart, Overdue, AdNull;
                // AdNull also covers a list whose started ads all lack media or a splash image.
                if (!isPlayAd) {
                    if (isNullCache) {
                        //广告资源为空
                        error(errorUrlMain,"NullCache");
                    } else if (isStart) {
                        //本次广告尚未开播
                        error(errorUrlMain,"NoStart");
                    } else if (isOverdue) {
                        //广告已过期
                        error(errorUrlMain,"Overdue");
                    } else {
                        //广告为空
                        error(errorUrlMain,"AdNull");
                    }
                }
                // Reached whether or not an ad was played; only the frequency return and an empty
                // ad array skip it.
                clearAdCacheRes(currentDate);
            }
        };
        RequestUtils.post(BASH_URL, bytes, listener ,false,false);
    }

    /**
     * 保存广告资源
     */
    final void saveFutureAd(AdEntity adEntity) {
        //下载音频与图片广告资源
        AdImgEntity img = adEntity.splashImg;
        if (adEntity.media != null) {
            downAdRes(adEntity.media.staticResource);
        }
        if (img != null) {
            downAdRes(img.staticResource);
        }
    }

    /**
     * error() calls this for every outcome that shows no ad, including a frequency skip, so the
     * callback alone does not tell a skip from a failure.
     */
    public interface IAdCallback
    {
        //广告图片播放完成
        void imgEnd(int id);

        //广告跳转
        void skip4OpenUrl(String openUrl);

        //主动跳过
        void skip();

        //出错
        void error();

    }

    public interface IAdCallbackError {
        //错误回调
        void callbackError();
    }

    public void onDestroy(){
        if (adImgCtrl != null) {
            adImgCtrl.onDestroy();
        }

    }

}
