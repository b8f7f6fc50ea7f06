package cn.zenrevik.base.bean.vipnew;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.mod.vipnew.MusicChargeConstant.MusicChargeEntrance;
import cn.zenrevik.service.DownloadProxy.Quality;

import java.util.List;

/**
 * A charge check before a download, with what the download dialog needs.
 */
public class DownloadChargeData extends MusicChargeData {
    /** The download was asked for in perfect quality. */
    public boolean isPerfect;
    /** The page the download was started from. */
    public int pageSource;
    /** The quality row checked in the download dialog (DownloadDialog's QUALITY_* ids). */
    public int checkedId;

    public DownloadChargeData(String action, MusicChargeEntrance entrance, Quality quality, List<Music> musics,
                              boolean isPerfect, int pageSource) {
        super(action, entrance, quality, musics);
        this.isPerfect = isPerfect;
        this.pageSource = pageSource;
    }
}
