package cn.zenrevik.mod.mvcache;

import android.text.TextUtils;

import java.io.File;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.online.BaseOnlineSection;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.MvInfo;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.mod.search.SearchParse;

/**
 * The MVs on the disk (ModMgr.getMvLocalMgr()): finds an MV's file of a quality, and fetches an
 * MV's details (picture, qualities) from the catalogue's MV search.
 */
public class MVCacheMgrImpl {
    private static final int SEARCH_SIZE = 30;

    /** The answer of fetchMvInfo, on the main thread. */
    public interface OnMvInfoListener {
        /** found: the MV was in the catalogue and its details are now in the Music. */
        void onMvInfo(boolean found);
    }

    /**
     * The file of the MV in this quality ("MP4" or "MP4L") in the MV folder, null when there is
     * none.
     */
    public String findLocalFile(Music music, String quality) {
        if (music == null || TextUtils.isEmpty(quality)) {
            return null;
        }
        File file = new File(DirUtils.getDirectory(21) + music.rid + "_" + quality + ".mp4");
        return file.isFile() && file.length() > 0 ? file.getPath() : null;
    }

    /**
     * Looks the MV up by its name in the catalogue's MV search; the one with the MV's id gives
     * the picture and (when the Music has none) the qualities.
     */
    public static void fetchMvInfo(final Music music, final OnMvInfoListener listener) {
        final String url = UrlManagerUtils.getSearchUrl(music.name, "mv", 0, SEARCH_SIZE);
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                final MvInfo info = findMv(HttpSession.getString(url), music.rid);
                MessageManager.getInstance().asyncRun(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null) {
                            music.imageUrl = info.getImageUrl();
                            if (TextUtils.isEmpty(music.mvQuality)) {
                                music.mvQuality = info.getMvQuality();
                            }
                        }
                        if (listener != null) {
                            listener.onMvInfo(info != null);
                        }
                    }
                });
            }
        });
    }

    private static MvInfo findMv(String json, long rid) {
        OnlineRootInfo root = SearchParse.parseSearchResult(json, OnlineType.SEARCH_MV);
        if (root == null) {
            return null;
        }
        for (Object section : root.getSections()) {
            for (BaseQukuItem item : ((BaseOnlineSection) section).getItems()) {
                if (item instanceof MvInfo && ((MvInfo) item).getRid() == rid) {
                    return (MvInfo) item;
                }
            }
        }
        return null;
    }
}
