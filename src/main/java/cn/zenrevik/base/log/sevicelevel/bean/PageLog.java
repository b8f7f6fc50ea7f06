/*
 * Describes a page enter or leave log; it writes the page path and source after the shared fields,
 * and for a page exit also the time spent.
 */
package cn.zenrevik.base.log.sevicelevel.bean;

import android.text.TextUtils;

public class PageLog extends OnlineLog {

    /** Entering or leaving a page; gives the ACT value. */
    public enum LogType {
        PageIn {
            public String getLogName() {
                return "PAGE_IN";
            }
        }, PageOut {
            public String getLogName() {
                return "PAGE_OUT";
            }
        };

        public abstract String getLogName();
    }

    private LogType type;
    private String path;
    private String pageSource;
    private long pageTime;

    public LogType getType() {
        return type;
    }

    public void setPageTime(long pageTime) {
        this.pageTime = pageTime;
    }

    public void setPageSource(String ps) {
        this.pageSource = ps;
    }

    /**
     * This fallback writes the path back into the pageSource field, so the change stays after the
     * call. For example, path "home" with an empty source gives "PAGESOURCE:home".
     */
    @Override
    public String toLogString() {
        // an empty page source falls back to the page path
        if (TextUtils.isEmpty(pageSource)) {
            pageSource = path;
        }
        if (getType() == LogType.PageIn) {
            return super.toLogString() + "|" + "PATH:" + path + "|" + "PAGESOURCE:" + pageSource;
        } else {
            return super.toLogString() + "|" + "PAGE_TIME:" + pageTime + "|" + "PATH:" + path
                    + "|" + "PAGESOURCE:" + pageSource;
        }
    }

    /**
     * Throws NullPointerException if setType was never called.
     */
    @Override
    public String getActionName() {
        return getType().getLogName();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(LogType type) {
        this.type = type;
    }
}
