/*
 * Collects device, package and screen facts into public static fields and derives a lasting device
 * identifier. init(Context) runs once and fills the package, version, install-state, CPU-feature
 * and memory fields, then derives LOWER_DEVICE. initUIPart(Activity) separately fills the screen
 * metrics that the low-device check reads. The device id comes from a saved value if there is one,
 * else the telephony id, else the Wi-Fi MAC; placeholder values are swapped for a random number
 * and the result is written to both config and a file. The remaining methods read shield or config
 * values to decide feature switches and how often dosoy sends its request.
 */
package cn.zenrevik.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.mod.settings.KwSettingMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Random;

public class DeviceUtils {

    public static final int LAYOUT_AUTO = 0;
    public static final int LAYOUT_MIRROR = 1;
    public static final int LAYOUT_CAR = 2;

    public static String VERSION_CODE = "";
    public static String VERSION_NAME = "";
    public static String VERSION_NAME_CAR = "";
    public static String UMENG_CHANNEL = "";

    /**
     * Numeric versionCode from the package, while VERSION_CODE holds the versionName string.
     */
    public static int VERSION_CODE_INT;

    public static boolean COVER_INSTALL = false;
    public static boolean FIRST_INSTALL = false;
    public static boolean START_LOG_SENDED = false;
    /**
     * Total memory in KB as read from /proc/meminfo; 0 means it has not been read, or the read
     * failed.
     */
    public static long TOTAL_MEM = 0;

    public static String ICCID;
    public static String IMEI;
    /**
     * Cache for getDeviceId; regetDeviceInfo can overwrite it in memory with a non-empty IMEI.
     */
    private static String DEVICE_ID;
    /** 手机网络的IP **/
    public static String CLIENT_NET_IP;
    private static final String DEVICE_ID_FILENAME = "ThisDeviceID";
    private static String CPU_NAME;

    public static String INSTALL_SOURCE;
    public static String INSTALL_SOURCE_CAR;
    /**
     * Longer side of the display in pixels, set by initUIPart; stays 0 until that runs.
     */
    public static int WIDTH;
    /**
     * Shorter side of the display in pixels, set by initUIPart.
     */
    public static int HEIGHT;
    public static float DENSITY;
    public static int DENSITY_DPI;
    public static int DEVICE_SIZE = 0;
    public static float SCALED_DENSITY;
    public static boolean LOWER_DEVICE = false;

    public static String PACKAGE_NAME = "";
    public static String SIGN = "";
    public static String MAC_ADDR;
    public static String VIPID;

    private static final String TAG = "DeviceUtils";

    public static boolean BUILD_IN = false;

    /**
     * Guards init so that its work runs only once per process; it is read and written inside the
     * synchronized init.
     */
    private static boolean inited = false;

    public static StringBuilder SCREEN_INFO = new StringBuilder();

    public static String source = "unknown";
    public static boolean IS_NEON_SUPPORT = true; // In normal case it'll be true.

    public static final int VERSION_4000 = 4000;

    private static String ksingSecretKey = ""; // k歌专用密钥

    /**
     * Sends the dosoy request only for users picked by isSend, using a stored time and count from
     * config. With no stored time, lastTime defaults to now. When compareToToday returns 1, a
     * request is sent only while the stored count is below 3, and the count goes up by one each
     * time (0, 1, 2 send, then 3 stops). Any other result sends at once and resets the count to 1.
     */
    public static void dosoy() {
        if (isSend()) {
            long newTime = System.currentTimeMillis();
            long lastTime = ConfMgr.getLongValue("Log", "dosoy_last_time", newTime);
            int lastCount = ConfMgr.getIntValue("Log", "dosoy_last_count", 0);
            KwDate kwLastTime = new KwDate(lastTime);
            int compareResult = kwLastTime.compareToToday(kwLastTime.toFormatString("yyyyMMdd"));
            switch (compareResult) {
                case 1:
                    if (lastCount < 3) {
                        HttpUtils.dosoyRequest(true);
                        ConfMgr.setLongValue("Log", "dosoy_last_time", newTime, false);
                        ConfMgr.setIntValue("Log", "dosoy_last_count", lastCount + 1, false);
                    }
                    break;
                default:
                    HttpUtils.dosoyRequest(true);
                    ConfMgr.setLongValue("Log", "dosoy_last_time", newTime, false);
                    ConfMgr.setIntValue("Log", "dosoy_last_count", 1, false);
                    break;
            }
        }
    }

    /**
     * Returns the id unchanged unless it is empty, "Unknown" in any case, or one of the listed
     * placeholder values, which include both default MAC strings that getMacAdress can leave. In
     * those cases a fresh random id from randDeviceId is used instead.
     */
    private static String checkExceptionDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId) || "012345678912345".equals(deviceId) || "111111111111111".equals(deviceId) || "00000000".equals(deviceId) || "000000000000000".equals(deviceId) || "0000000000000000".equals(deviceId) ||
                "00:00:00:00:00:00".equals(deviceId) || "02:00:00:00:00:00".equals(deviceId) || "Unknown".equalsIgnoreCase(deviceId)) {
            deviceId = randDeviceId();
        }
        return deviceId;
    }

    /**
     * Scans every line of /proc/cpuinfo and splits it on ':'. Lines that do not give exactly two
     * parts are skipped. Each "Features" line overwrites IS_NEON_SUPPORT, so the last one wins. If
     * the file cannot be read, the flag keeps its earlier value, which defaults to true.
     */
    public static void getCpuArchitecture() {
        FileInputStream fstream;
        try {
            fstream = new FileInputStream("/proc/cpuinfo");
            InputStreamReader inputreader = new InputStreamReader(fstream);
            BufferedReader bufferedreader = new BufferedReader(inputreader);
            String line;
            try {
                while ((line = bufferedreader.readLine()) != null) {
                    String[] item = line.split(":");
                    if (item.length == 2) {
                        item[0] = item[0].trim();
                        item[1] = item[1].trim();
                        if (item[0].compareToIgnoreCase("Features") == 0) {
                            // 64-bit ARM lists NEON as "asimd".
                            IS_NEON_SUPPORT = item[1].contains("neon") || item[1].contains("asimd");
                        }
                    }
                }
            } finally {
                bufferedreader.close();
                inputreader.close();
                fstream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first line of /proc/cpuinfo and splits it at the first colon followed by
     * whitespace. For example, "Processor\t: AArch64 Processor rev 4" gives "AArch64 Processor rev
     * 4". The name is cached only once it is non-empty, so a failed read is tried again on the
     * next call.
     */
    public static String getCpuName() {
        if (!TextUtils.isEmpty(CPU_NAME)) {
            return CPU_NAME;
        }
        FileReader fr = null;
        BufferedReader reader = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fr);
            String[] parts = reader.readLine().split(":\\s+", 2);
            CPU_NAME = parts[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return CPU_NAME;
    }

    /**
     * The MAC is loaded before the id because getOnlyDeviceId falls back to it when no saved or
     * telephony id exists.
     */
    public static String getDeviceId() {
        if (TextUtils.isEmpty(MAC_ADDR)) {
            getMacAdress(App.getInstance().getApplicationContext());
        }
        if (TextUtils.isEmpty(DEVICE_ID)) {
            DEVICE_ID = getOnlyDeviceId(MAC_ADDR);
        }
        return DEVICE_ID;
    }

    /**
     * Creates the key lazily, so callers that run before init still get a value.
     */
    public static String getKsingSecretKey() {
        if (TextUtils.isEmpty(ksingSecretKey)) {
            initKsingSecretKey();
        }
        return ksingSecretKey;
    }

    /**
     * Returns true, meaning a low-end device, below Honeycomb or when total memory is known and
     * under 700*1024 KB. Otherwise it checks the screen. With WIDTH or HEIGHT still 0 because
     * initUIPart has not run, it reports false. Example: 1280x720 with DEVICE_SIZE 0 counts as not
     * low because the long side reaches 1024. The same screen with DEVICE_SIZE 1, or an 800x480
     * screen, counts as low.
     */
    private static boolean getLowerDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 3.0以上的才认为可能是高配手机
            if (TOTAL_MEM == 0 || TOTAL_MEM >= 700 * 1024) {
                // 等于0未读取到内存认为是高配置机型,小于700M是低配置
                if (WIDTH <= 0 || HEIGHT <= 0) {
                    return false;
                }
                int biggerValue = Math.max(WIDTH, HEIGHT);
                int smallerValue = Math.min(WIDTH, HEIGHT);
                if ((biggerValue >= 1024 || smallerValue >= 768) && DEVICE_SIZE != 1) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Reads the MAC from WifiManager. When that gives "02:00:00:00:00:00", it tries the wlan0
     * interface instead. An empty result ends as "00:00:00:00:00:00", which checkExceptionDeviceId
     * later treats as a placeholder.
     */
    public static void getMacAdress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            MAC_ADDR = wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("02:00:00:00:00:00".equals(MAC_ADDR)) {
            MAC_ADDR = getMacAdressOverAndroidM();
        }

        if (TextUtils.isEmpty(MAC_ADDR)) {
            MAC_ADDR = "00:00:00:00:00:00"; // 默认mac地址
        }
    }

    /**
     * Walks every network interface and formats the hardware address of the one named wlan0. Each
     * byte becomes two upper-case hex digits followed by ':', and the final colon is then removed.
     * Interfaces with no hardware address are skipped. Without a wlan0 entry, or on an exception,
     * it returns an empty string.
     */
    public static String getMacAdressOverAndroidM() {
        String macAddress = "";
        NetworkInterface networkInterface = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                networkInterface = en.nextElement();
                byte[] addr = networkInterface.getHardwareAddress();
                if (addr == null || addr.length == 0) {
                    continue;
                }
                final String lanInterface = "wlan0";
                if (lanInterface.equals(networkInterface.getName())) {
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    macAddress = buf.toString();
                    LogMgr.d("mac", "interfaceName=" + networkInterface.getName() + ", mac=" + macAddress);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * The saved id always wins. A fresh id is chosen only when nothing was saved, and it is then
     * saved so that later calls return the same value.
     */
    public static String getOnlyDeviceId(String mac) {
        // 优先采用已保存的设备id
        final String deviceId = readDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // 默认使用mac地址，能取到IMEI时使用IMEI
        String tempDeviceId = mac;
        String telDeviceId = "";
        try {
            telDeviceId = ((TelephonyManager) App.getInstance().getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // An empty telephony id or one equal to "0" is not used, so the MAC stays the
            // candidate.
            if (!TextUtils.isEmpty(telDeviceId) && !"0".equals(telDeviceId)) {
                tempDeviceId = telDeviceId;
            }
        } catch (Exception e) {
            // On failure this keeps the MAC, and checkExceptionDeviceId below replaces it with a
            // random id only if it is empty or a placeholder.
            tempDeviceId = mac;
            e.printStackTrace();
        }
        // The id is checked before saving, so a placeholder is never persisted.
        tempDeviceId = checkExceptionDeviceId(tempDeviceId);
        saveDeviceId(tempDeviceId);

        return tempDeviceId;
    }

    /**
     * Fixed build-date string that initUIPart appends to SCREEN_INFO.
     */
    public static String getReleaseTime() {
        return "2019-04-16";
    }

    /**
     * 获取内存的总大小 单位KB
     */
    public static long getTotalMemory() {
        // A cached positive value is returned without reading the file again.
        if (TOTAL_MEM > 0) {
            return TOTAL_MEM;
        }
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] parts;
        long totalMemorySize = 0;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(memInfoPath), 1024);
            try {
                firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小
                if (firstLine == null) {
                    return totalMemorySize;
                }
                // The first meminfo line has the form "MemTotal:   3876544 kB", so splitting on
                // whitespace puts the number in parts[1], here 3876544. Any parse failure leaves
                // the result at 0, and that 0 is not cached.
                parts = firstLine.split("\\s+");
                totalMemorySize = Integer.valueOf(parts[1]).intValue();
                TOTAL_MEM = totalMemorySize;
            } catch (Throwable ignored) {
            } finally {
                reader.close();
            }
        } catch (Throwable ignored) {
        }

        LogMgr.i("内存", "总内存：" + totalMemorySize);
        return totalMemorySize;
    }

    /**
     * Synchronized with the inited flag so that concurrent callers run the setup only once, and
     * every call returns true.
     */
    public static synchronized boolean init(Context context) {
        if (inited) {
            return true;
        }
        getDeviceId();
        PACKAGE_NAME = context.getPackageName();
        SIGN = AppInfoUtils.getSingInfo(context, PACKAGE_NAME, "SHA1");
        // If any step in this block throws, for example when metadata lacks UMENG_CHANNEL, the
        // later assignments in it are skipped and init carries on. Version fields set before the
        // failure keep their values.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VERSION_CODE_INT = pi.versionCode;
            VERSION_CODE = pi.versionName;
            VERSION_NAME = "kwplayerhd_ar_" + VERSION_CODE;
            VERSION_NAME_CAR = "kwplayercar_ar_" + VERSION_CODE;
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            UMENG_CHANNEL = appInfo.metaData.get("UMENG_CHANNEL").toString();
            Object value = appInfo.metaData.get("src");
            if (value != null) {
                source = value.toString();
                // Example: VERSION_NAME "kwplayerhd_ar_5.0" with src "abc" gives
                // "kwplayerhd_ar_5.0_abc", and ".apk" is added below.
                INSTALL_SOURCE = VERSION_NAME + "_" + source;
                INSTALL_SOURCE_CAR = VERSION_NAME_CAR + "_" + source;
            } else {
                INSTALL_SOURCE = VERSION_NAME;
                INSTALL_SOURCE_CAR = VERSION_NAME_CAR;
            }

            INSTALL_SOURCE_CAR += ".apk";
            INSTALL_SOURCE += ".apk";

            LogMgr.i(TAG, "install source:" + INSTALL_SOURCE);

            // Set for both preinstalled system apps and updated system apps.
            if (((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                    || ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                BUILD_IN = true;
            }
        } catch (Exception e) {
            System.out.println(e);
        }

        // Must run after VERSION_CODE is set above, because it stores and compares that value.
        initInstallState();

        getCpuArchitecture();
        VIPID = ConfMgr.getStringValue("", "key_vip_card_id", "");

        // Memory must be read before getLowerDevice, which uses TOTAL_MEM. WIDTH and HEIGHT there
        // come only from an earlier initUIPart call.
        TOTAL_MEM = getTotalMemory();
        LOWER_DEVICE = getLowerDevice();
        LogMgr.i("内存", "" + LOWER_DEVICE);
        LogMgr.d(TAG, "screen width:" + WIDTH + " height:" + HEIGHT + " density:" + DENSITY + " densitydpi:"
                + DENSITY_DPI);

        initKsingSecretKey();

        inited = true;
        return true;
    }

    // 是否首次启动，或者覆盖安装
    private static void initInstallState() {
        // 不为空则用户安装过本应用，为空则第一次安装本应用
        String latestVer = ConfMgr.getStringValue("appconfig", "latest_inst_ver", null);
        if (TextUtils.isEmpty(latestVer)) {
            // With no stored version, this counts as a first install and records the current
            // version.
            ConfMgr.setStringValue("appconfig", "latest_inst_ver", VERSION_CODE, false);
            FIRST_INSTALL = true;
        } else if (!latestVer.equals(VERSION_CODE)) {
            // 如果保存的版本号不与当前版本号一致，则认为是覆盖安装
            ConfMgr.setStringValue("appconfig", "latest_inst_ver", VERSION_CODE, false);
            // Example: stored "1.0" and current "1.1" count as an install over an older version.
            // When the two are equal, neither flag is set.
            COVER_INSTALL = true;
        }
    }

    /**
     * Appending "12345678" makes sure the string has at least 8 characters before the cut. A
     * millisecond time of 1555400000000 gives the key "15554000". Once set, the key is never
     * regenerated.
     */
    private static synchronized void initKsingSecretKey() {
        if (TextUtils.isEmpty(ksingSecretKey)) {
            String temp = System.currentTimeMillis() + "12345678";
            ksingSecretKey = temp.substring(0, 8); // 产生最终的密钥
        }
    }

    public static void initUIPart(Activity activity) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            Display display = activity.getWindowManager().getDefaultDisplay();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // getRealMetrics is looked up by reflection. When it is present, it overwrites dm with
            // the full display size. When it is absent or fails, dm keeps the getMetrics values,
            // and either way the same long/short split follows.
            try {
                Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class).invoke(display, dm);
                // 系统版本高于4.2才会执行到此
                WIDTH = Math.max(dm.widthPixels, dm.heightPixels);
                HEIGHT = Math.min(dm.widthPixels, dm.heightPixels);
            } catch (Exception e) {
                e.printStackTrace();
                WIDTH = Math.max(dm.widthPixels, dm.heightPixels);
                HEIGHT = Math.min(dm.widthPixels, dm.heightPixels);
            }

            DENSITY = dm.density;
            SCALED_DENSITY = dm.scaledDensity;
            LogMgr.d(TAG, "SCALED_DENSITY------------" + SCALED_DENSITY);
            DENSITY_DPI = dm.densityDpi;
            // 设备尺寸的integer资源
            DEVICE_SIZE = activity.getResources().getInteger(2131492865);
            LogMgr.i("设备", "size：" + DEVICE_SIZE);
            SCREEN_INFO.append(dm.widthPixels).append("x").append(dm.heightPixels).append(",dDpi:").append(dm.densityDpi).append(",sDensity:").append(dm.scaledDensity).append(",density:")
                    .append(dm.density).append(",buildTime:").append(getReleaseTime());

        } catch (Exception e) {
            System.out.println(e);
        }
    }

    // 获取是否配置了全屏，默认为全屏。
    public static boolean isFullScreen() {
        // The stored config flag wins. When it is absent, the settings value "fullScreen" is the
        // default, which itself defaults to true.
        return ConfMgr.getBooleanValue("", "key_set_full_screen", KwSettingMgr.getInstance().getBoolean("fullScreen", true));
    }

    // 是否开启推送消息
    public static boolean isPushInfo() {
        int value = ModMgr.getShieldMgr().getShowAd("CarMessage");
        // True for any shield value of 1 or above; 0 or negative disables it.
        return 1 == value || value >= 2;
    }

    // 是否开启升级推送
    public static boolean isPushUpdata() {
        int value = ModMgr.getShieldMgr().getShowAd("CarUpgrade");
        return 1 == value || value >= 2;
    }

    // 是否要发送日志，这里设置发送比例，100表示全部发送，0表示都不发送
    public static boolean isSend() {
        // Sampling rule: the last two digits of the numeric uid are compared with the "CarLog"
        // percent. Example: uid 12345 gives 45, which is sent with a percent of 50 but not with
        // 40. A uid that cannot be parsed returns false.
        boolean ret = false;
        try {
            long uid = Long.valueOf(App.getAppUid());
            int percent = ModMgr.getShieldMgr().getShowAd("CarLog", 0);
            if (uid % 100 < percent) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    // 是否显示MV tab
    public static boolean isShowMV() {
        // Value 1 defers to the user setting "showMv", which defaults to true. Values below 1 hide
        // the tab, and 2 or above always show it.
        int value = ModMgr.getShieldMgr().getShowAd("CarShowMV");
        if (1 == value) {
            return KwSettingMgr.getInstance().getBoolean("showMv", true);
        }
        if (value < 2) {
            return false;
        }
        return true;
    }

    // 是否显示收费歌曲
    public static boolean isShowPaySong() {
        int value = ModMgr.getShieldMgr().getShowAd("CarPayMusic");
        return 1 == value || value >= 2;
    }

    // 是否显示开屏广告
    public static boolean isShowWelcomeAd() {
        // An unset value defaults to -1, so the welcome ad is off unless config sets it to 1 or
        // above.
        int value = ConfMgr.getIntValue("ad", "CarKaipingAd", -1);
        return 1 == value || value >= 2;
    }

    // 是否开启ANR监控
    public static boolean isUseAnrWatchDog() {
        return false;
    }

    // 是否开启内存泄漏检测
    public static boolean isUseLeakCanary() {
        return false;
    }

    // 是否竖屏
    public static boolean isVertical() {
        return ScreenInfoUtil.isVertical();
    }

    /**
     * Seeded with the current time. The first part uses a multiplier of 1 to 4 (0 is bumped to 1)
     * and lies in [m*10000, 2*m*10000). The second part uses a multiplier of 5 to 9 and lies in
     * [m*100000, 2*m*100000). Example: m=2 with offset 5000 gives 25000, then m=6 with offset 123
     * gives 600123, so the id is "25000600123".
     */
    private static String randDeviceId() {
        Random rand = new Random(System.currentTimeMillis());
        StringBuilder deviceId = new StringBuilder();
        // 前5位,1x1w-5x1w
        int zeroCount = rand.nextInt(5);
        if (zeroCount == 0)
            zeroCount = 1;
        deviceId.append(zeroCount * 10000 + rand.nextInt(zeroCount * 10000));
        // 后半部分
        zeroCount = rand.nextInt(5) + 5;
        deviceId.append(zeroCount * 100000 + rand.nextInt(zeroCount * 100000));
        return deviceId.toString();
    }

    private static String readDeviceId() {
        String deviceId = null;
        // Config is checked first. When it is empty, the copy in the file is used and written back
        // into config, so the two stores agree again.
        deviceId = ConfMgr.getStringValue("appconfig", "device_id", null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = KwFileUtils.fileRead(DirUtils.getDirectory(10) + File.separator
                    + "device_id.text");
            if (!TextUtils.isEmpty(deviceId)) {
                ConfMgr.setStringValue("appconfig", "device_id", deviceId, false);
            }
        }
        return deviceId;
    }

    // 重新获取IMEI和ICCID
    public static boolean regetDeviceInfo(Context context) {
        // The system is queried only when either value is missing. A non-empty IMEI replaces
        // DEVICE_ID in memory only and is not saved. The method always returns true.
        if (TextUtils.isEmpty(IMEI) || TextUtils.isEmpty(ICCID)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = tm.getDeviceId();
            if (!TextUtils.isEmpty(IMEI)) {
                DEVICE_ID = IMEI;
            }
            ICCID = tm.getSimSerialNumber();
        }
        return true;
    }

    /**
     * Writes to both config and the file, so the id survives the loss of either store through
     * readDeviceId's fallback.
     */
    private static void saveDeviceId(String deviceId) {
        ConfMgr.setStringValue("appconfig", "device_id", deviceId, false);
        KwFileUtils.fileWrite(DirUtils.getDirectory(10) + File.separator + "device_id.text", deviceId);
    }

    @SuppressWarnings("unused")
    private static void writeDeviceId(String deviceId) {
        SettingsUtils.setStringSettings(DEVICE_ID_FILENAME, deviceId);
    }

}
