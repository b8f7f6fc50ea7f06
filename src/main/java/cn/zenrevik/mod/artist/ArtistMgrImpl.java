package cn.zenrevik.mod.artist;

import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.mod.search.SearchParse;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds an artist's picture with an artist search for its name (the item of that very name) and keeps the
 * url a week in the "ARTISTPIC_CACHE"; one lookup per name at a time.
 */
public class ArtistMgrImpl implements IArtistMgr {

    private static final String CACHE_CATEGORY = "ARTISTPIC_CACHE";
    private static final int CACHE_SECONDS = 7 * 24 * 3600;
    private static final int CACHE_COUNT = 500;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long TIMEOUT = 10000L;

    private final Set<String> loading = new HashSet<String>();

    @Override
    public void loadArtistPic(final String artistName, ListType type) {
        if (TextUtils.isEmpty(artistName) || !CacheMgr.getInstance().isOutOfTime(CACHE_CATEGORY, artistName)) {
            return;
        }
        synchronized (loading) {
            if (!loading.add(artistName)) {
                return;
            }
        }
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResult result = new HttpSession(TIMEOUT).get(UrlManagerUtils.getSearchUrl(artistName, "artist", 0, 30));
                    OnlineRootInfo found = result.isOk() ? SearchParse.parseSearchBytes(result.data, OnlineType.SEARCH_ARTIST) : null;
                    if (found == null || found.getMainSection() == null) {
                        return;
                    }
                    for (BaseQukuItem artist : found.getMainSection().getItems()) {
                        if (artistName.equals(artist.getName()) && !TextUtils.isEmpty(artist.getImageUrl())) {
                            CacheMgr.getInstance().cache(CACHE_CATEGORY, CACHE_SECONDS, CACHE_COUNT, artistName,
                                    artist.getImageUrl().getBytes(UTF8));
                            return;
                        }
                    }
                } finally {
                    synchronized (loading) {
                        loading.remove(artistName);
                    }
                }
            }
        });
    }

    @Override
    public String getArtistPicUrl(String artistName) {
        byte[] url = TextUtils.isEmpty(artistName) ? null : CacheMgr.getInstance().read(CACHE_CATEGORY, artistName);
        return url == null ? null : new String(url, UTF8);
    }
}
