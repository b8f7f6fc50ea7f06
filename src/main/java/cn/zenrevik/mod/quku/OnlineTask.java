package cn.zenrevik.mod.quku;

import android.text.TextUtils;

import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One online request: builds the url from the page and the OnlineExtra, answers from the
 * "QUKU_CACHE" entry of that url while it is fresh, else asks the server (HttpSession, on a NET
 * thread). The listener hears LOADING first, then SUCCESS with the raw answer, FAILURE or
 * NET_UNAVAILABLE, always on the main thread. Whoever parses a SUCCESS caches it (OnlinePresenter).
 */
public class OnlineTask {

    private static final String TAG = "OnlineTask";
    private static final String CACHE_CATEGORY = "QUKU_CACHE";
    private static final String QUKU_HOST = "http://quku.music.example/quku/";
    private static final long TIMEOUT = 10000L;

    private OnlineTask() {
    }

    /**
     * @param start page number from 0
     * @param size  items per page
     */
    public static void get(int start, int size, OnlineExtra extra, final OnRequestListener listener) {
        final OnlineType type = extra.getType();
        final String url = buildUrl(start, size, extra);
        LogMgr.d(TAG, "get " + url);
        notify(listener, QukuRequestState.LOADING, null, type, url);
        if (!CacheMgr.getInstance().isOutOfTime(CACHE_CATEGORY, url)) {
            byte[] cached = CacheMgr.getInstance().read(CACHE_CATEGORY, url);
            if (cached != null) {
                notify(listener, QukuRequestState.SUCCESS, cached, type, url);
                return;
            }
        }
        if (!NetworkStateUtil.isAvaliable()) {
            notify(listener, QukuRequestState.NET_UNAVAILABLE, null, type, url);
            return;
        }
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                HttpResult result = new HttpSession(TIMEOUT).get(url);
                if (result.isOk() && result.data != null) {
                    OnlineTask.notify(listener, QukuRequestState.SUCCESS, result.data, type, url);
                } else {
                    LogMgr.e(TAG, "failed " + url + " code " + result.getCode());
                    OnlineTask.notify(listener, QukuRequestState.FAILURE, null, type, url);
                }
            }
        });
    }

    private static void notify(final OnRequestListener listener, final QukuRequestState state, final byte[] data,
                               final OnlineType type, final String url) {
        MessageManager.getInstance().asyncRun(new Runnable() {
            @Override
            public void run() {
                listener.onRequest(state, data, type, url);
            }
        });
    }

    /** The url of a page: a search, or a page of the library server. */
    static String buildUrl(int start, int size, OnlineExtra extra) {
        OnlineType type = extra.getType();
        switch (type) {
            case SEARCH_ALL:
            case SEARCH_SONGNAME:
            case SEARCH_LRCCONTENT:
            case SEARCH_THEME:
                return UrlManagerUtils.getSearchUrl(extra.getKey(), "music", start, size);
            case SEARCH_ARTIST:
                return UrlManagerUtils.getSearchUrl(extra.getKey(), "artist", start, size);
            case SEARCH_ALBUM:
                return UrlManagerUtils.getSearchUrl(extra.getKey(), "album", start, size);
            case SEARCH_MV:
                return UrlManagerUtils.getSearchUrl(extra.getKey(), "mv", start, size);
            case SEARCH_PLAYLIST:
                return UrlManagerUtils.getSearchUrl(extra.getKey(), "playlist", start, size);
            default:
                break;
        }
        StringBuilder sb = new StringBuilder(QUKU_HOST);
        switch (type) {
            case MUSIC_LIBRARY_PAY:
                sb.append("paylib?");
                break;
            case LIBRARY_SUBLIST:
                sb.append("list?");
                break;
            case LIBRARY_ARTIST_MUSIC_LIST:
                sb.append("musics?key=").append(encode(extra.getKey())).append('&');
                break;
            default:
                sb.append("area?");
                break;
        }
        sb.append("id=").append(extra.getId());
        if (!TextUtils.isEmpty(extra.getDigest())) {
            sb.append("&digest=").append(encode(extra.getDigest()));
        }
        if (!TextUtils.isEmpty(extra.getClassify())) {
            sb.append("&classify=").append(encode(extra.getClassify()));
        }
        if (extra.getSongCount() > 0) {
            sb.append("&songcount=").append(extra.getSongCount());
        }
        if (extra.getPlaylistCount() > 0) {
            sb.append("&plcount=").append(extra.getPlaylistCount());
        }
        if (extra.getMode() != 0) {
            sb.append("&mode=").append(extra.getMode());
        }
        sb.append("&pn=").append(start).append("&rn=").append(size);
        return sb.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
