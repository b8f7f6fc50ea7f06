/*
 * Describes a music-bag log that records where the VIP pay page was opened from and, when known,
 * the source of the track involved.
 */
package cn.zenrevik.base.log.sevicelevel.bean;

import cn.zenrevik.base.bean.Music;

public class MusicBagLog extends cn.zenrevik.base.log.sevicelevel.bean.OnlineLog {

    /** The music-bag events. */
    public enum LogType {
        /** the VIP pay page was opened */
        PageFrom;

        public String getLogName() {
            return "MUSICBAG_PAGEFROM";
        }
    }

    /** The place the VIP pay page was opened from. */
    public enum PathFrom {
        MUSICLIB_FOR_CAR, MUSICLIB_LISTEN, MUSICLIB_DOWNLOAD, MUSICPAYLIB_LISTEN, PAGE_MINE;

        /**
         * Returns the constant's own name, so PAGE_MINE is written as "PAGE_MINE".
         */
        public String getPathName() {
            return name();
        }
    }

    private LogType type;
    private PathFrom pathFrom;
    private Music music;

    public LogType getType() {
        return type;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setPathFrom(PathFrom pathFrom) {
        this.pathFrom = pathFrom;
    }

    /**
     * Extra fields are added only for a PageFrom record with a path set. A missing track writes
     * "MUSICFROM:0"; otherwise the track's source value is written.
     */
    @Override
    public String toLogString() {
        if (getType() == LogType.PageFrom && pathFrom != null) {
            if (music != null)
                return super.toLogString() + "|" + "PAGEFROM:" + pathFrom.getPathName() + "|" + "MUSICFROM:" + music.source;
            else return super.toLogString() + "|" + "PAGEFROM:" + pathFrom.getPathName() + "|" + "MUSICFROM:" + 0;

        } else {
            return super.toLogString();
        }

    }

    /**
     * Uses the type without a null check, so setType must be called before the log is written.
     */
    @Override
    public String getActionName() {
        return type.getLogName();
    }

    public void setType(LogType type) {
        this.type = type;
    }

}
