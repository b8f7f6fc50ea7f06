/*
 * Describes an app lifecycle log whose ACT value comes from its event type; it adds one extra
 * field for Start, Exit or Hide.
 */
package cn.zenrevik.base.log.sevicelevel.bean;

public class AppLog extends cn.zenrevik.base.log.sevicelevel.bean.OnlineLog {

    private AppLog$LogType type;
    private long startTime;
    private long exitRunTime;
    private long hideShowTime;

    public AppLog$LogType getType() {
        return type;
    }

    public void setHideShowTime(long hideShowTime) {
        this.hideShowTime = hideShowTime;
    }

    /**
     * Appends at most one extra field, picked by type. For example, an Exit record with
     * exitRunTime 5000 ends with "|RUNTIME:5000". Show and UNKNOWN records add nothing.
     */
    @Override
    public String toLogString() {
        StringBuilder sb = new StringBuilder(super.toLogString());
        if (getType() == AppLog$LogType.Start) {
            sb.append("|DEVTIME:").append(startTime);
        }
        if (getType() == AppLog$LogType.Exit) {
            sb.append("|RUNTIME:").append(exitRunTime);
        }
        if (getType() == AppLog$LogType.Hide) {
            sb.append("|SHOWTIME:").append(hideShowTime);
        }

        return sb.toString();
    }

    public void setExitRunTime(long exitRunTime) {
        this.exitRunTime = exitRunTime;
    }

    /**
     * setType must be called first; a null type throws NullPointerException here and in
     * toLogString.
     */
    @Override
    public String getActionName() {
        return getType().getLogName();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setType(AppLog$LogType type) {
        this.type = type;
    }

}
