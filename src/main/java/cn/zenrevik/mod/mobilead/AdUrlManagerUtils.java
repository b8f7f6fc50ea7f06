/*
 * Builds query strings for ad requests. buildLocationUrlParams yields an "&"-prefixed fragment
 * with province, city, network type, coordinates, screen size and operator. buildMobileAdUrl
 * places device, package, login and virtual user fields before that fragment. buildShieldInfoUrl
 * builds the ad-hiding request and adds those fields only in car mode. Each result passes through
 * trimSpaces.
 */
package cn.zenrevik.mod.mobilead;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.config.KuwoUrl;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.KwLocationClient;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.mod.flow.KwFlowUtils;
import cn.zenrevik.mod.vipnew.MusicChargeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class AdUrlManagerUtils {

	/**
	 * Province and city are UTF-8 URL-encoded, and are left empty when unknown or when encoding
	 * fails. Coordinates are empty without a location. The result starts with "&", so it can
	 * follow any other parameter.
	 */
	public static String buildLocationUrlParams() {
		StringBuilder strb = new StringBuilder();
		/* Location params */
		String province = null;
		String city = null;
		String longitude = "";
		String latitude = "";
		KwLocationClient client = KwLocationClient.getInstance();
		if (client != null) {
			KwLocationClient.KwLocation loc = client.getLocation();
			if (loc != null) {
				province = loc.getProvince();
				city = loc.getCity();
				longitude = "" + loc.getLongitude();
				latitude = "" + loc.getLatitude();
			}
		}

		String encodeProvince = "";
		try {
			encodeProvince = TextUtils.isEmpty(province) ? "" : URLEncoder.encode(province, "utf-8");
		} catch (UnsupportedEncodingException e) {
			encodeProvince = "";
		}
		String encodeCity = "";
		try {
			encodeCity = TextUtils.isEmpty(city) ? "" : URLEncoder.encode(city, "utf-8");
		} catch (UnsupportedEncodingException e) {
			encodeCity = "";
		}

		strb.append("&province=").append(encodeProvince);
		strb.append("&city=").append(encodeCity);
		
		String net_type = NetworkStateUtil.getNetworkTypeName();
		strb.append("&net_type=").append(net_type);
		strb.append("&latitude=").append(latitude);
		strb.append("&longtitude=").append(longitude);
		strb.append("&width=").append(DeviceUtils.WIDTH);
		strb.append("&height=").append(DeviceUtils.HEIGHT);
		
		Context context = App.getInstance().getApplicationContext();
		String operator = KwFlowUtils.getOperator(context);
		strb.append("&operator=").append(operator);
		// URLEncoder has already turned spaces in province and city into "+", so this strips only
		// raw spaces, such as those in the network type or operator text.
		return trimSpaces(strb.toString());
	}

	/**
	 * Same as buildMobileAdUrl with an empty suffix.
	 */
	public static String buildUrl(String preUrl) {
		return buildMobileAdUrl(preUrl, "");
	}
	/**
	 * 构建移动广告的url
	 * @param strUrlSuffix	附加字符串
	 */
	public static String buildMobileAdUrl(String preUrl,String strUrlSuffix){
		// preUrl is expected to end in "?" or "&", since "ver=" follows it directly. clientip is
		// sent empty here, virtualUid is -1 when there is no current user, and strUrlSuffix is
		// appended unencoded after the location fragment.
		StringBuilder strb = new StringBuilder();
		strb.append(preUrl);
		strb.append("ver=").append(DeviceUtils.VERSION_CODE);
		strb.append("&appuid=").append(App.getAppUid());
		strb.append("&cid=").append(DeviceUtils.getDeviceId());
		strb.append("&src=").append(DeviceUtils.INSTALL_SOURCE);
		strb.append("&packageName=").append(DeviceUtils.PACKAGE_NAME);
		strb.append("&packageSign=").append(DeviceUtils.SIGN);
		String clientip = "";
		strb.append("&clientip=").append(clientip);

		String loginUID = ConfMgr.getStringValue("", "login_uid", "-1");
		strb.append("&loginUid=").append(loginUID);

		int virtualUid = -1;
		UserInfo info = MusicChargeUtils.getCurrentUserInfo();
		if (info != null) {
			virtualUid = info.getVirtualUid();
		}
		strb.append("&virtualUid=").append(virtualUid);
		
		strb.append("&version=").append(DeviceUtils.VERSION_NAME);
		strb.append("&devicetype=").append(Build.DEVICE);
		strb.append("&vivoVersion=").append(1);
		strb.append(buildLocationUrlParams());

		strb.append(strUrlSuffix);
		LogMgr.info("AdUrlManagerUtils", "buildMobileAdUrl: " + strb.toString());
		return trimSpaces(strb.toString());
	}

	/**
	 * @param carMode true 表示为车载版本
	 */
	public static String buildShieldInfoUrl(boolean carMode){
		// In car mode, version, car install source, app uid, device, first-use date, client IP,
		// login uid and the location fragment are added. In both modes the URL ends with cid,
		// isCar=car and apiversion=9, so without car mode the base URL is followed directly by
		// "&cid=".
		StringBuilder strb = new StringBuilder();
		strb.append(KuwoUrl.UrlDef.HIDEAD_URL.getUrl());
		if (carMode)
		{
			strb.append("ver=").append(DeviceUtils.VERSION_CODE);
			strb.append("&src=").append(DeviceUtils.INSTALL_SOURCE_CAR);
			strb.append("&appuid=").append(App.getAppUid());
			strb.append("&devicetype=").append(Build.DEVICE);

			String firstRecordDate = getFirstRecordDate();
			strb.append("&firstdate=").append(firstRecordDate);

			String clientip = DeviceUtils.CLIENT_NET_IP;
			strb.append("&clientip=").append(clientip);


			String loginUID = ConfMgr.getStringValue("", "login_uid", "-1");
			strb.append("&loginUid=").append(loginUID);
			strb.append(buildLocationUrlParams());

		}

		strb.append("&cid=").append(DeviceUtils.getDeviceId());
		strb.append("&isCar=car");

		strb.append("&apiversion=9");
		LogMgr.info("AdUrlManagerUtils", "buildShieldInfoUrl: " + strb.toString());
		return trimSpaces(strb.toString());
	}

	/**
	 * Returns the stored first-use date. An empty stored value is replaced by today's date and
	 * saved. A non-empty value that is not "20" plus six digits, or that sorts after today, is
	 * returned as it is.
	 */
	private static String getFirstRecordDate(){
		String firstRecordDate = ConfMgr.getStringValue("", "first_record_date", "");
		KwDate kwDate = new KwDate();
		String curDate = kwDate.today();
		Pattern pattern = Pattern.compile("20\\d{6}");
		if(!pattern.matcher(firstRecordDate).matches() || firstRecordDate.compareTo(curDate) > 0){
			// only a missing date is replaced by today and stored
			if(TextUtils.isEmpty(firstRecordDate)){
				firstRecordDate = curDate;
				ConfMgr.setStringValue("", "first_record_date", firstRecordDate, false);
			}
		}

		return firstRecordDate;
	}

	/**
	 * Removes every space; null or empty input gives an empty string.
	 */
	public static String trimSpaces(String url) {
		return TextUtils.isEmpty(url) ? "" : url.replace(" ", "");
	}
}
