/*
 * Builds typed online log records for app lifecycle, cloud, login, page, play, search,
 * music-operation and music-bag events. It fills each record with shared user, device, network and
 * location data, then hands it to ServiceLogMgr.sendLog. Every log path creates one record, sets
 * its type-specific fields and calls fillCommonFields, which also queues an async write of the
 * record's text through ServiceLogMgr.writeLog. The remaining methods save and read back session
 * markers in the "appconfig" store through ConfMgr: start, show, page-show and running times, the
 * normal-exit and show-time-sent flags, and the current page.
 */
package cn.zenrevik.base.log.sevicelevel;

import android.os.SystemClock;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.CarVenderParamsMgr;
import cn.zenrevik.base.log.sevicelevel.bean.AppLog;
import cn.zenrevik.base.log.sevicelevel.bean.AppLog$LogType;
import cn.zenrevik.base.log.sevicelevel.bean.CloudLog;
import cn.zenrevik.base.log.sevicelevel.bean.LoginLog;
import cn.zenrevik.base.log.sevicelevel.bean.MusicBagLog;
import cn.zenrevik.base.log.sevicelevel.bean.MusicOperationLog;
import cn.zenrevik.base.log.sevicelevel.bean.OnlineLog;
import cn.zenrevik.base.log.sevicelevel.bean.PageLog;
import cn.zenrevik.base.log.sevicelevel.bean.PlayLog;
import cn.zenrevik.base.log.sevicelevel.bean.SearchLog;
import cn.zenrevik.base.util.CopyrightInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwLocationClient;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for recording application state and user action logs.
 */
public class ServiceLogUtils {
    /**
     * Stores the value under the start-time key; getStartTime reads it back and returns -1 when
     * nothing was saved.
     */
    public static void saveStartTime(long startTime) {
        ConfMgr.setLongValue("appconfig", "key_kuwo_start_time", startTime, false);
    }

    /**
     * Passes -1 for both the time and the run time, so the record keeps the current time from
     * fillCommonFields and carries no duration.
     */
    public static void logAppEvent(AppLog$LogType logType) {
        logAppEventDetailed(logType, -1, -1);
    }

    /**
     * @param time    timestamp of the event, used only when positive
     * @param runTime show time (Hide) or running time (Exit), used only when positive
     */
    public static void logAppEventDetailed(AppLog$LogType logType, long time, long runTime) {
        AppLog appLog = new AppLog();
        appLog.setType(logType);
        // Only a Start record gets a start time. SystemClock.uptimeMillis counts milliseconds
        // since boot, not wall-clock time; AppLog writes it as DEVTIME.
        if (logType == AppLog$LogType.Start) {
            appLog.setStartTime(SystemClock.uptimeMillis());
        }
        fillCommonFields(appLog);
        // This runs after fillCommonFields on purpose: that call stamps the current time, and a
        // positive caller time must then overwrite it. Swapping the two steps would silently drop
        // the caller's time.
        if (time > 0) {
            appLog.setTimestamp(time);
        }
        // The run time is kept only for Hide (written as SHOWTIME) and Exit (written as RUNTIME).
        // For Start, Show or UNKNOWN a positive value is ignored.
        if (runTime > 0) {
            switch (logType) {
                case Hide:
                    appLog.setHideShowTime(runTime);
                    break;
                case Exit:
                    appLog.setExitRunTime(runTime);
                    break;
            }
        }
        ServiceLogMgr.sendLog(appLog);
    }

    public static void logCloudEvent(CloudLog.LogType logType) {
        CloudLog cloudLog = new CloudLog();
        cloudLog.setType(logType);
        fillCommonFields(cloudLog);
        ServiceLogMgr.sendLog(cloudLog);
    }

    public static void logLoginEvent(LoginLog.LogType logType, String loginMethod) {
        LoginLog loginLog = new LoginLog();
        loginLog.setType(logType);
        loginLog.setLoginMethod(loginMethod);
        fillCommonFields(loginLog);

        ServiceLogMgr.sendLog(loginLog);
    }

    /**
     * Passes -1 for the time and the run time, so the current time stays and no page duration is
     * recorded.
     */
    public static void logPageEvent(PageLog.LogType type, String path, String ps) {
        logPageEventDetailed(type, path, -1, -1, ps);
    }

    /**
     * @param time    timestamp of the event, ignored when -1
     * @param runTime time spent on the page, recorded for PageOut when positive
     */
    public static void logPageEventDetailed(PageLog.LogType type, String path, long time, long runTime, String ps) {
        PageLog pageLog = new PageLog();
        pageLog.setType(type);
        pageLog.setPath(path);
        fillCommonFields(pageLog);
        pageLog.setPageSource(ps);
        // Only -1 means "keep the current time". Any other value, even 0 or another negative,
        // replaces the timestamp that fillCommonFields set.
        if (time != -1) {
            pageLog.setTimestamp(time);
        }
        // The page time is kept only for PageOut with a positive run time. A PageIn record never
        // carries one, and PageLog writes 0 for a PageOut without one.
        if (runTime > 0) {
            switch (type) {
                case PageOut:
                    pageLog.setPageTime(runTime);
                    break;
            }
        }
        ServiceLogMgr.sendLog(pageLog);
    }

    /**
     * getCurrentPage reads this back and returns null when no page has been saved.
     */
    public static void saveCurrentPage(String pageId) {
        ConfMgr.setStringValue("appconfig", "key_current_page", pageId, false);
    }

    public static void logPlayEvent(PlayLog.LogType playType, PlayLog.Result result, Music music, int source,
                                    String path) {
        PlayLog log = new PlayLog();
        log.setType(playType);
        log.setPlaySource(source);
        log.setPlayPath(path);
        log.setMusic(music);
        // The plain play log records the player's current status from ModMgr.getPlayControl and
        // has no error type.
        log.setPlayerState(ModMgr.getPlayControl().getStatus());
        log.setResult(result);
        fillCommonFields(log);

        ServiceLogMgr.sendLog(log);
    }

    public static void logPlayEventDetailed(PlayLog.LogType playType, PlayLog.Result result, Music music, int source,
                                            String path, int errorType) {
        PlayLog log = new PlayLog();
        log.setType(playType);
        log.setPlaySource(source);
        log.setPlayPath(path);
        log.setMusic(music);
        // The detailed play log records the error type instead of the player status; the player
        // state stays unset.
        log.setErrorType(errorType);
        log.setResult(result);
        fillCommonFields(log);

        ServiceLogMgr.sendLog(log);
    }

    public static void logSearchEvent(SearchLog.LogType type, String key) {
        SearchLog searchLog = new SearchLog();
        searchLog.setType(type);
        searchLog.setSearchKey(key);
        fillCommonFields(searchLog);
        ServiceLogMgr.sendLog(searchLog);
    }

    public static void logMusicOperation(MusicOperationLog.OperationType op_type, Music music, MusicList list, int pos) {
        // Wraps the single track in a one-element list so that both entry points build the same
        // MusicOperationLog. A null track becomes a single null element.
        List<Music> musics = new ArrayList<Music>();
        musics.add(music);
        logMusicOperationList(op_type, musics, list, pos);
    }

    public static void logMusicOperationList(MusicOperationLog.OperationType op_type, List<Music> musics, MusicList list,
                                             int pos) {
        MusicOperationLog log = new MusicOperationLog();
        log.setMusics(musics);
        log.setOperationType(op_type);
        log.setMusicList(list);
        log.setPosition(pos);
        fillCommonFields(log);
        ServiceLogMgr.sendLog(log);
    }

    public static void logMusicBagEvent(MusicBagLog.LogType op_type, MusicBagLog.PathFrom pathFrom, Music music) {
        MusicBagLog log = new MusicBagLog();
        log.setType(op_type);
        log.setPathFrom(pathFrom);
        log.setMusic(music);
        fillCommonFields(log);
        ServiceLogMgr.sendLog(log);
    }

    /**
     * Fills the app, device, network and location fields shared by all online logs.
     */
    private static void fillCommonFields(OnlineLog log) {
        if (log == null)
            return;

        // A uid of 0 is treated as "not logged in". The user id then stays null, and OnlineLog
        // writes it as the text "null" in the U field.
        int uid = ModMgr.getUserInfoMgr().getLoginUid();
        if (uid != 0) {
            log.setUserId(uid + "");
        }
        // This stamps the current wall-clock time first. Callers that supply their own time
        // overwrite it after this method returns.
        log.setTimestamp(System.currentTimeMillis());
        log.setVersion(DeviceUtils.VERSION_NAME);
        log.setSource(DeviceUtils.source);
        log.setFrom(DeviceUtils.INSTALL_SOURCE);
        log.setNeType(NetworkStateUtil.getNetworkTypeName());
        log.setCip(CopyrightInfo.CLIENT_IP);
        log.setPackTime("2019-04-16");
        log.setCpu(DeviceUtils.getCpuName());
        log.setDeviceId(DeviceUtils.getDeviceId());
        log.setDev(android.os.Build.DEVICE);
        log.setOsVersion(android.os.Build.VERSION.RELEASE);
        log.setMacAddr(DeviceUtils.MAC_ADDR);
        // Both the device id and the IMEI field take the value of DeviceUtils.getDeviceId.
        log.setImei(DeviceUtils.getDeviceId());
        log.setExtraInfo(CarVenderParamsMgr.params);
        // The resolution is written as width "x" height, for example 1280 and 720 give "1280x720".
        log.setRr(DeviceUtils.WIDTH + "x" + DeviceUtils.HEIGHT);
        log.setDevType("Car");

        // Location fields are set only when both the client and its location exist. Otherwise the
        // province, city and district stay null and the coordinates stay 0.0.
        KwLocationClient kwLocationClient = KwLocationClient.getInstance();
        if (kwLocationClient != null) {
            KwLocationClient.KwLocation location = kwLocationClient.getLocation();
            if (location != null) {
                log.setProvince(location.getProvince());
                log.setCity(location.getCity());
                log.setDistrict(location.getDistrict());
                log.setLocationLongitude(location.getLongitude());
                log.setLocationLatitude(location.getLatitude());
            }
        }
        log.setMem(DeviceUtils.getTotalMemory() + "");

        // The log text is built when the task runs on the message manager, not now. It therefore
        // shows whatever fields the record holds at that moment, including any changes callers
        // make after this method returns.
        MessageManager.getInstance().asyncRun(new Runnable() {
            @Override
            public void run() {
                ServiceLogMgr.writeLog("fill_common_field", log.toLogString());
            }
        });

    }

    public static long getStartTime() {
        return ConfMgr.getLongValue("appconfig", "key_kuwo_start_time", -1L);
    }

    public static void saveShowTime(long time) {
        ConfMgr.setLongValue("appconfig", "key_kuwo_show_time", time, false);
    }

    /**
     * isNormalExit reads this flag and returns true when nothing was stored.
     */
    public static void saveNormalExit(boolean qt) {
        ConfMgr.setBooleanValue("appconfig", "key_kuwo_normal_exit", qt, false);
    }

    public static boolean isNormalExit() {
        return ConfMgr.getBooleanValue("appconfig", "key_kuwo_normal_exit", true);
    }

    public static long getShowTime() {
        return ConfMgr.getLongValue("appconfig", "key_kuwo_show_time", -1L);
    }

    public static void savePageShowTime(long time) {
        ConfMgr.setLongValue("appconfig", "key_kuwo_page_show_time", time, false);
    }

    public static void saveRunningTime(long runningTime) {
        ConfMgr.setLongValue("appconfig", "key_kuwo_running_time", runningTime, false);
    }

    /**
     * isShowTimeSend reads this flag and returns true when nothing was stored.
     */
    public static void saveShowTimeSend(boolean showTimeSend) {
        ConfMgr.setBooleanValue("appconfig", "key_kuwo_show_time_send", showTimeSend, false);
    }

    public static boolean isShowTimeSend() {
        return ConfMgr.getBooleanValue("appconfig", "key_kuwo_show_time_send", true);
    }

    /**
     * Like the other time getters, this returns -1 when no value was saved.
     */
    public static long getPageShowTime() {
        return ConfMgr.getLongValue("appconfig", "key_kuwo_page_show_time", -1l);
    }

    public static long getRunningTime() {
        return ConfMgr.getLongValue("appconfig", "key_kuwo_running_time", -1l);
    }

    public static String getCurrentPage() {
        return ConfMgr.getStringValue("appconfig", "key_current_page", null);
    }
}
