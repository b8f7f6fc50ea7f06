package cn.zenrevik.base.log;

import cn.zenrevik.base.log.sevicelevel.ServiceLogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwDate;

/**
 * The service-level records (LogDef.LogType: the start time, each play, a failed play): the kind,
 * a result code (0 = fine, else the error) and the caller's own "KEY:value|..." fields, sent as one
 * line through ServiceLogMgr.
 */
public class ServiceLevelLogger {

    public static void sendLog(String type, String content, int code) {
        ServiceLogMgr.sendLine(formatLog(type, content, code));
    }

    /**
     * "TYPE:..|CODE:..|CT:..|VER:..|SRC:..|DEVID:..|" then the content.
     */
    public static String formatLog(String type, String content, int code) {
        return "TYPE:" + type
                + "|CODE:" + code
                + "|CT:" + new KwDate().toDateTimeString()
                + "|VER:" + DeviceUtils.VERSION_NAME
                + "|SRC:" + DeviceUtils.INSTALL_SOURCE
                + "|DEVID:" + DeviceUtils.getDeviceId()
                + "|" + content
                + (CarVenderParamsMgr.params == null ? "" : CarVenderParamsMgr.params);
    }
}
