/*
 * Builds the JSON body of an ad request and turns the ad server's JSON reply into AdEntity
 * objects. getRequestJson assembles one object from request id, site, app, device and user
 * sub-objects. initJsonAd walks the reply array, and for each item with an "InLine" object it
 * fills an AdEntity with its audio media (initAudioAd) and a splash image (initSplashAd); both use
 * initImg for image fields. Parse problems are reported through the static callbackError that
 * initJsonAd stores first, so error() reaches whichever callback was passed last, possibly several
 * times in one parse.
 */
package cn.zenrevik.kwmusiccap.ad;

import android.os.Build;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.crypt.MD5;
import cn.zenrevik.base.util.CopyrightInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwLocationClient;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.kwmusiccap.ad.entity.AdEntity;
import cn.zenrevik.kwmusiccap.ad.entity.AdImgEntity;
import cn.zenrevik.kwmusiccap.ad.entity.MediaFilesEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告json的构造与解析
 */
public class AdJsonParse {

    /**
     * Stored by initJsonAd and invoked by error(); static, so it is shared by every parse and
     * stays set after one ends.
     */
    private static TencentAdController.IAdCallbackError callbackError;

    private static final String SPLASH = "splash";          //splash广告位

    private static final int AD_POSID = 1020000000;     //广告位id


    /**
     * Reports a problem without stopping the parse; does nothing until initJsonAd has stored a
     * non-null callback.
     */
    private static void error(){
        if (callbackError != null){
            callbackError.callbackError();
        }
    }

    /**
     * A UUID string is 36 characters with 4 hyphens, so 32 hex digits remain and the first 16 are
     * returned; the padding branch, which appends random letters 'a' to 'z' up to 16 characters,
     * runs only if fewer than 16 remain.
     */
    private static String get16UUID() {
        UUID uuid = UUID.randomUUID();
        final StringBuilder sb = new StringBuilder(uuid.toString().replace("-", ""));
        int len = sb.length();
        if (len > 16) {
            return sb.substring(0, 16);
        } else {
            for (int i = 0; i < 16 - len; i++) {
                char rand = (char) (Math.random() * 26 + 'a');
                sb.append(rand);
            }
            return sb.toString();
        }
    }


    //app对象
    private static JSONObject getAppObj() throws JSONException {
        // Fixed name, version and channel strings; nothing here is read from the installed
        // package.
        JSONObject appObj = new JSONObject();
        appObj.putOpt("name", "musicapp");
        appObj.putOpt("ver", "4.5.0.0");
        appObj.putOpt("channel", "partner_test");
        return appObj;
    }

    //设备对象
    private static JSONObject getDeviceObj() throws JSONException {
        // Device description: geo block, client IP, fixed device type 1 and model "car", build and
        // screen values, carrier, a network type code, and MD5 digests of IMEI and MAC.
        JSONObject deviceObj = new JSONObject();
        //geo对象
        deviceObj.putOpt("geo", getGeoObj());
        //终端ip地址
        String ip = CopyrightInfo.CLIENT_IP;
        if (ip == null || ip.length() <= 0) {
            ip = ConfMgr.getStringValue("appconfig", "ipdomian_client_ip", "");
        }
        deviceObj.putOpt("ip", ip);
        //终端设备类型
        deviceObj.putOpt("devicetype", 1);
        deviceObj.putOpt("make", Build.BRAND);
        deviceObj.putOpt("model", "car");
        deviceObj.putOpt("os", "android");
        deviceObj.putOpt("osv", Build.VERSION.RELEASE);
        deviceObj.putOpt("hwv", Build.HARDWARE);
        deviceObj.putOpt("h", DeviceUtils.HEIGHT);
        deviceObj.putOpt("w", DeviceUtils.WIDTH);
        deviceObj.putOpt("ppi", DeviceUtils.DENSITY_DPI);
        deviceObj.putOpt("carrier", NetworkStateUtil.getOperatorType());

        // Maps the type name to a code sent as a string: "WIFI" gives "2", "2G" "4", "3G" "5",
        // "4G" "6", and any other name, or null, gives "0". Matching is case-sensitive because
        // equals is called on the literal.
        String networkType = NetworkStateUtil.getNetworkTypeName();
        int typeInt = 0;
        if ("WIFI".equals(networkType)) {
            typeInt = 2;
        } else if ("2G".equals(networkType)) {
            typeInt = 4;
        } else if ("3G".equals(networkType)) {
            typeInt = 5;
        } else if ("4G".equals(networkType)) {
            typeInt = 6;
        }
        deviceObj.putOpt("connectiontype", String.valueOf(typeInt));
        // A null IMEI is passed as null instead of being hashed, and putOpt with a null value
        // leaves the "imei" key out.
        deviceObj.putOpt("imei", DeviceUtils.IMEI == null ? null : MD5.encode(DeviceUtils.IMEI));
        deviceObj.putOpt("mac", MD5.encode(NetworkStateUtil.getLocalMacAddressFromIp()));
        return deviceObj;

    }

    //geo对象
    private static JSONObject getGeoObj() throws JSONException {
        // Returns an empty object when there is no location client, no recorded location, or both
        // coordinates are within 0.000001 of zero, so (0, 0) counts as unknown.
        JSONObject geoObj = new JSONObject();
        KwLocationClient kwLocationClient = KwLocationClient.getInstance();
        if (null != kwLocationClient) {
            KwLocationClient.KwLocation location = kwLocationClient.getLocation4Record();
            if (null != location) {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                // Only one coordinate needs to be non-zero: lat 0.0 with lon 116.4 is still sent.
                if (Math.abs(lat) >= 0.000001 || Math.abs(lon) >= 0.000001) {
                    geoObj.putOpt("lat", lat);
                    geoObj.putOpt("lon", lon);
                    // Type 1 and accuracy 1000 are fixed values, not read from the location.
                    geoObj.putOpt("type", 1);
                    geoObj.putOpt("accuracy", 1000);
                    geoObj.putOpt("lastfix", location.getRecordTime());
                    geoObj.putOpt("country", location.getCountry());
                    geoObj.putOpt("city", location.getAreaCityCode());
                }
            }
        }
        return geoObj;
    }


    //广告请求json
    public static String getRequestJson() {

        // Keys are put in the order id, site, app, device, user; if a builder throws, the
        // exception is printed and the keys after it are missing from the returned string, and the
        // call itself does not fail.
        JSONObject object = new JSONObject();

        try {
            //请求唯一标识id
            object.put("id", get16UUID());
            //网站，APP或移动WEB站点相关信息
            object.put("site", getSiteObj());
            //应用信息
            object.put("app", getAppObj());
            //终端设备
            object.put("device", getDeviceObj());
            //用户信息
            object.put("user", getUserObj());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    //当前广告位相关信息
    private static JSONObject getSiteObj() throws JSONException {
        // Fixed placement id and a request for 2 ads.
        JSONObject siteObj = new JSONObject();
        //广告位id
        siteObj.putOpt("posid", AD_POSID);
        //此次广告请求数目
        siteObj.putOpt("adcnt", 2);
        return siteObj;
    }


    //用户信息
    private static JSONObject getUserObj() throws JSONException {
        JSONObject userObj = new JSONObject();
        userObj.putOpt("id", DeviceUtils.getDeviceId());
        return userObj;
    }


    //音频广告json解析
    private static MediaFilesEntity initAudioAd(JSONObject jsonObject) throws JSONException {

        // Reads only the first creative and its first media file; a missing or empty Creatives or
        // MediaFiles step reports an error and returns null, so AdEntity.media can be null.
        // Duration, skip offset and tracking events come from the creative, not the media file,
        // and absent keys give 0 or "".
        JSONObject audioJSon = jsonObject.optJSONObject("InLine");
        //创意
        JSONArray creativesArray = audioJSon.optJSONArray("Creatives");
        if (creativesArray == null || creativesArray.length() == 0){
            error();
            return null;
        }
        JSONObject creativesJSonObj = creativesArray.optJSONObject(0);
        if (creativesJSonObj == null){
            error();
            return null;
        }
        //媒体文件
        JSONArray mediaFilesArray = creativesJSonObj.optJSONArray("MediaFiles");
        if (mediaFilesArray == null || mediaFilesArray.length() == 0){
            error();
            return null;
        }
        JSONObject mediaFilesJSonObj = mediaFilesArray.optJSONObject(0);
        if (mediaFilesJSonObj == null){
            error();
            return null;
        }
        MediaFilesEntity mediaFilesEntity = new MediaFilesEntity();
        mediaFilesEntity.id = mediaFilesJSonObj.optInt("Id");
        mediaFilesEntity.bitrate = mediaFilesJSonObj.optInt("Bitrate");
        mediaFilesEntity.staticResource = mediaFilesJSonObj.optString("StaticResource");

        //广告时长
        mediaFilesEntity.duration = creativesJSonObj.optInt("Duration");
        //广告可跳过秒数
        mediaFilesEntity.skipoffset = creativesJSonObj.optInt("Skipoffset");
        //广告播放中的事件监测点
        mediaFilesEntity.trackingEvents = creativesJSonObj.optString("TrackingEvents");

        //icons列表
        JSONArray iconsArray = creativesJSonObj.optJSONArray("Icons");
        // A missing Icons array or Clicks object is reported but the entity is still returned;
        // only the first icon is read, and initImg fills mediaFilesEntity.icons in place without
        // creating it.
        if (iconsArray == null || iconsArray.length() == 0){
            error();
        } else {
            JSONObject iconsJSonObj = iconsArray.getJSONObject(0);
            initImg(mediaFilesEntity.icons, iconsJSonObj);
        }
        //点击
        JSONObject clicks = creativesJSonObj.optJSONObject("Clicks");
        if (clicks == null){
            error();
        } else {
            //客户自定义链接
            mediaFilesEntity.clickThrough = clicks.optString("ClickThrough");
            //广告点击事件监测
            mediaFilesEntity.clickTracking = clicks.optString("ClickTracking");
        }
        return mediaFilesEntity;
    }

    /**
     * Copies image fields into the given entity in place; absent keys become "" or 0. Without a
     * Clicks object, clickThrough and clickTracking keep their prior values and an error is
     * reported.
     */
    private static void initImg(AdImgEntity adImgEntity,JSONObject jsonObject){
        //广告位标识
        adImgEntity.adSlotID = jsonObject.optString("AdSlotID");
        //宽
        adImgEntity.width = jsonObject.optInt("Width");
        //高
        adImgEntity.height = jsonObject.optInt("Height");
        //图片
        adImgEntity.staticResource = jsonObject.optString("StaticResource");
        //alt文本
        adImgEntity.altText = jsonObject.optString("AltText");

        //广告的事件监测点
        adImgEntity.trackingEvents = jsonObject.optString("TrackingEvents");

        //广告时长
        adImgEntity.duration = jsonObject.optInt("Duration");

        //广告可跳过秒数
        adImgEntity.skipoffset = jsonObject.optInt("Skipoffset");

        //点击
        JSONObject clicks = jsonObject.optJSONObject("Clicks");
        if (clicks == null){
            error();
        } else {
            //客户自定义链接
            adImgEntity.clickThrough = clicks.optString("ClickThrough");
            //广告点击事件监测
            adImgEntity.clickTracking = clicks.optString("ClickTracking");
        }

    }


    /**
     * json解析
     * @param jsonArray json数据
     * @param adCallbackError 解析出错时的回调
     * @return 广告对象列表
     * @throws JSONException
     */
    public static List initJsonAd(JSONArray jsonArray, TencentAdController.IAdCallbackError adCallbackError) throws JSONException {
        // Stored before the loop so that every error() call during this parse, including those in
        // the helpers, reaches this callback.
        callbackError = adCallbackError;
        List list = new ArrayList();
        int length = jsonArray.length();
        // getJSONObject throws JSONException when an element is not an object, which ends the
        // whole call and loses the entries parsed so far.
        for (int i = 0; i < length; i++){
            JSONObject object = jsonArray.getJSONObject(i);
            JSONObject object1 = object.optJSONObject("InLine");
            // An item without "InLine" is reported and skipped, adding nothing to the list.
            if (object1 == null){
                error();
            } else {
                AdEntity adEntity = new AdEntity();
                //广告条title
                adEntity.adTitle = object1.optString("AdTitle");
                //广告主
                adEntity.advertiser = object1.optString("Advertiser");
                //投放开始时间
                long startT = object1.optLong("Effective");
                adEntity.startTime = startT * 1000;

                //投放结束时间
                long endT = object1.optLong("Expires");
                adEntity.endTime = endT * 1000;

                //error监测链接
                adEntity.errorUrl = object1.optString("Error");
                //音频广告
                adEntity.media = initAudioAd(object);
                //splash图片
                adEntity.splashImg = initSplashAd(object);
                //加入到list中
                list.add(adEntity);
            }
        }
        return list;
    }

    /**
     * Returns the first companion whose AdSlotID equals "splash", or null when CompanionAds or
     * Companion is missing or empty or nothing matches; a missing splash image does not call
     * error().
     */
    private static AdImgEntity initSplashAd(JSONObject jsonObject){
        JSONObject companionAdsJSonObj = jsonObject.optJSONObject("CompanionAds");
        if (companionAdsJSonObj == null) return null;
        //图片列表
        JSONArray companionArray = companionAdsJSonObj.optJSONArray("Companion");
        if (companionArray == null || companionArray.length() == 0) return null;
        int length = companionArray.length();
        for (int i = 0; i < length; i++){
            JSONObject companionJSon = companionArray.optJSONObject(i);
            if (SPLASH.equals(companionJSon.optString("AdSlotID"))){
                AdImgEntity companionEntity = new AdImgEntity();
                initImg(companionEntity, companionJSon);
                return companionEntity;
            }
        }
        return null;
    }

}
