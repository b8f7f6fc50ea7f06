package cn.zenrevik.base.log.sevicelevel.bean;

import cn.zenrevik.base.bean.Music;

/**
 * Music-bag log. The page and music origin fields are added only for PageFrom.
 */
public class MusicBagLog extends cn.zenrevik.base.log.sevicelevel.bean.OnlineLog {

    private MusicBagLog$LogType type;
    private MusicBagLog$PathFrom pathFrom;
    private Music music;

    public MusicBagLog$LogType getType() {
        return type;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setPathFrom(MusicBagLog$PathFrom pathFrom) {
        this.pathFrom = pathFrom;
    }

    @Override
    public String toLogString() {
        // Extra fields need both PageFrom and a non-null pathFrom. MUSICFROM is music.source, or 0
        // when music is null.
        if (getType() == MusicBagLog$LogType.PageFrom && pathFrom != null) {
            if (music != null)
                return super.toLogString() + "|" + "PAGEFROM:" + pathFrom.getPathName() + "|" + "MUSICFROM:" + music.source;
            else return super.toLogString() + "|" + "PAGEFROM:" + pathFrom.getPathName() + "|" + "MUSICFROM:" + 0;

        } else {
            return super.toLogString();
        }

    }

    @Override
    public String getActionName() {
        // setType must be called first; a null type fails here.
        return type.getLogName();
    }

    public void setType(MusicBagLog$LogType type) {
        this.type = type;
    }

}
