/*
 * Fetches the mobile ad configuration inside a MessageManager runner. call builds a request URL
 * with device, location, login and network parameters. It takes the cached response if loadCache
 * returns one and otherwise downloads it, then passes the bytes to AdDownloadParser. A downloaded
 * response that parses is cached under the fixed adUrl key. If the parsed result has a brands
 * string, a second runner queued through asyncRun splits it into a brand key/value pair, stored in
 * ConfMgr, and token labels, passed to MobileAdUtil.
 */
package cn.zenrevik.mod.mobilead;

import android.os.Build;
import android.text.TextUtils;

import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwLocationClient;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.kwmusiccap.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class AdConfDownloadRunner extends MessageManager.Runner {
    /**
     * Ends in "&", so buildRequestUrl can append "ver=" directly. It is also the cache key, which
     * stays the same while the appended parameters change.
     */
    public static final String adUrl = UrlManagerUtils.getMobileAdUrl() + "isNew=2&";

    private String requestUrl = null;

    /**
     * Returns the cached bytes for key s, or null. An expired entry is skipped only while the
     * network is available, so the stale copy is still used offline. An entry larger than 102400
     * bytes is deleted and treated as missing, and an empty key reads nothing.
     */
    public static byte[] loadCache(String s) {
        byte data[] = null;
        if (CacheMgr.getInstance().isOutOfTime("MOBILEAD_CACHE", s) && NetworkStateUtil.isAvaliable()) {
            LogMgr.e("\u827E\u8FE6\u53F7", "\u7F13\u5B58\u8FC7\u671F");
            return null;
        }

        LogMgr.e("\u827E\u8FE6\u53F7", "\u8BFB\u53D6\u7F13\u5B58");
        if (!TextUtils.isEmpty(s)) {

            data = CacheMgr.getInstance().read("MOBILEAD_CACHE", s);
            if ((data != null) && (data.length > 102400)) {
                CacheMgr.getInstance().delete("MOBILEAD_CACHE", s);
                data = null;
            }
        }
        return data;
    }

    /**
     * Appends the query parameters to s, which is expected to end in "?" or "&". Province and city
     * are UTF-8 URL-encoded, and are empty when no location is known or encoding fails. Latitude
     * and longitude are the location's values as text, or empty. loginUid falls back to "-1" when
     * nothing is stored.
     */
    public static String buildRequestUrl(String s) {
        StringBuilder builder = new StringBuilder();
        builder.append(s);
        builder.append((new StringBuilder()).append("ver=").append(DeviceUtils.VERSION_CODE).toString());
        builder.append((new StringBuilder()).append("&appuid=").append(App.getAppUid()).toString());
        builder.append((new StringBuilder()).append("&cid=").append(DeviceUtils.getDeviceId()).toString());
        builder.append((new StringBuilder()).append("&src=").append(DeviceUtils.INSTALL_SOURCE).toString());
        builder.append("&packageName=").append(DeviceUtils.PACKAGE_NAME);
        builder.append("&packageSign=").append(DeviceUtils.SIGN);
        builder.append((new StringBuilder()).append("&clientip=").append(DeviceUtils.CLIENT_NET_IP).toString());

        String province = "";
        String city = "";
        String latitude = "";
        String longitude = "";
        KwLocationClient client = KwLocationClient.getInstance();
        if (client != null) {

            KwLocationClient.KwLocation location = client.getLocation();
            if (location != null) {
                province = location.getProvince();
                city = location.getCity();
                latitude = (new StringBuilder()).append("").append(location.getLatitude()).toString();
                longitude = (new StringBuilder()).append("").append(location.getLongitude()).toString();
            }
        }

        String encodedProvince = "";
        try {
            if (TextUtils.isEmpty(province))
                encodedProvince = "";
            else
                encodedProvince = URLEncoder.encode(province, "utf-8");
        } catch (UnsupportedEncodingException e) {
            encodedProvince = "";
        }

        String encodedCity;
        try {
            if (TextUtils.isEmpty(city))
                encodedCity = "";
            else
                encodedCity = URLEncoder.encode(city, "utf-8");
        } catch (UnsupportedEncodingException e) {
            encodedCity = "";
        }

        builder.append("&province=").append(encodedProvince);
        builder.append("&city=").append(encodedCity);
        String loginUid = ConfMgr.getStringValue("", "login_uid", "-1");
        builder.append("&loginUid=").append(loginUid);

        builder.append((new StringBuilder()).append("&version=").append(DeviceUtils.VERSION_NAME).toString());
        builder.append((new StringBuilder()).append("&net_type=").append(NetworkStateUtil.getNetworkTypeName()).toString());
        builder.append("&devicetype=").append(Build.DEVICE);
        builder.append("&vivoVersion=").append(1);
        builder.append("&width=").append(DeviceUtils.WIDTH);
        builder.append("&height=").append(DeviceUtils.HEIGHT);
        builder.append((new StringBuilder()).append("&latitude=").append(latitude).toString());
        builder.append((new StringBuilder()).append("&longtitude=").append(longitude).toString());
        return builder.toString();
    }

    /**
     * All work happens in this call: cache first, then an HTTP GET whose response is dropped if it
     * is null or under 2 bytes, then parsing. isLoadCache records where the bytes came from, so
     * cached data is not written back.
     */
    @Override
    public void call() {

        requestUrl = buildRequestUrl(adUrl);
        if (TextUtils.isEmpty(requestUrl)) {
            return;
        }

        boolean isLoadCache = true;
        byte data[] = loadCache(adUrl);
        if (data == null) {
            HttpSession httpsession = new HttpSession(10000L);
            data = httpsession.get(requestUrl).data;
            isLoadCache = false;
            if (data != null) {
                if (data.length < 2) {
                    data = null;
                }
            }
        }
        if (data != null) {

            final AdParamHandler adParamHandler = AdDownloadParser.parse(data);
            if (adParamHandler != null) {
                // only freshly downloaded data is written to the cache
                if (!TextUtils.isEmpty(requestUrl) && !isLoadCache) {
                    // Cached under adUrl rather than requestUrl, because loadCache also looks up
                    // adUrl.
                    CacheMgr.getInstance().cache("MOBILEAD_CACHE", 3600, 2, adUrl, data);
                }
                if (adParamHandler.brands != null) {
                    // Brand handling runs as its own runner, queued with asyncRun.
                    MessageManager.Runner runner = new MessageManager.Runner() {
                        @Override
                        public void call() {
                            String brands = adParamHandler.brands;
                            LogMgr.e("MOBILEAD_BRAND", (new StringBuilder()).append("MOBILEAD_BRAND").append(brands).toString());

                            // brands is ";"-separated. An entry with two ","-parts sets the brand
                            // key and value, and the last such entry wins. An entry with three
                            // parts adds a label with parts[1] as the new token and parts[2] as
                            // the old one, ignoring parts[0]. Other entries are skipped. Example:
                            // "a,b;x,n1,o1" gives key a, value b and one label with tokens n1/o1.
                            if (!TextUtils.isEmpty(brands)) {
                                String[] entries = brands.split(";");
                                ArrayList labels = new ArrayList();
                                String brandKey = null;
                                String brandValue = null;
                                int count = entries.length;
                                for (int j = 0; j < count; j++) {
                                    String entry = entries[j];
                                    LogMgr.e("MOBILEAD_BRAND", (new StringBuilder()).append("MOBILEAD_BRAND").append(entry).toString());
                                    if (!TextUtils.isEmpty(entry)) {
                                        String[] parts = entry.split(",");
                                        switch (parts.length) {
                                            case 2:
                                                String key = parts[0];
                                                LogMgr.e("MOBILEAD_BRAND", "MOBILEAD_BRAND3");
                                                brandValue = parts[1];
                                                LogMgr.e("MOBILEAD_BRAND", "MOBILEAD_BRAND6");
                                                brandKey = key;
                                                break;
                                            case 3:
                                                LogMgr.e("MOBILEAD_BRAND", "MOBILEAD_BRAND4");
                                                String newToken = parts[1];
                                                LogMgr.e("MOBILEAD_BRAND", "MOBILEAD_BRAND5");
                                                String oldToken = parts[2];
                                                LabelInfoData label = new LabelInfoData();
                                                label.setNewToken(newToken);
                                                label.setOldToken(oldToken);
                                                labels.add(label);
                                                break;
                                        }
                                    }

                                }

                                // The ConfMgr key is a digest of the whole brands string, and the
                                // value is separator, key, separator, value. If no two-part entry
                                // appeared, key and value are concatenated as "null".
                                ConfMgr.setStringValue("ad_conf", DigestUtils.digest(brands), HanziToPinyin.Token.SEPARATOR + brandKey + HanziToPinyin.Token.SEPARATOR + brandValue, false);
                                MobileAdUtil.getInstance().setLabelInfos(labels);
                            }
                        }
                    };
                    MessageManager.getInstance().asyncRun(runner);
                }
            }
        }
    }
}
