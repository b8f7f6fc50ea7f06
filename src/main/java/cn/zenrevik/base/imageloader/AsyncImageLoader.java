package cn.zenrevik.base.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.core.messagemgr.MessageManager;

/**
 * Loads pictures by url into the file cache (CacheMgr, one category per kind of picture) on a
 * network thread; the listener gets the picture on the main thread.
 */
public class AsyncImageLoader {

    /** Gets the picture, or null when it could not be had. */
    public interface OnImageLoadListener {
        void onImageLoaded(String url, Bitmap bitmap);
    }

    /** Pictures are kept 30 days, at most 300 per category. */
    private static final int CACHE_SECONDS = 30 * 24 * 3600;
    private static final int CACHE_MAX_COUNT = 300;

    private static final AsyncImageLoader instance = new AsyncImageLoader();

    private AsyncImageLoader() {
    }

    public static AsyncImageLoader getInstance() {
        return instance;
    }

    /** True when the category holds the picture of url and its time has not run out. */
    public boolean isCached(String url, String category) {
        return !TextUtils.isEmpty(url) && !CacheMgr.getInstance().isOutOfTime(category, url);
    }

    /**
     * Takes the picture from the cache, or (when it isn't cached or refresh is set) downloads and
     * caches it.
     */
    public void loadImage(final String url, final String category, final OnImageLoadListener listener,
                          final boolean refresh) {
        if (TextUtils.isEmpty(url)) {
            deliver(listener, url, null);
            return;
        }
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                if (!refresh && isCached(url, category)) {
                    data = CacheMgr.getInstance().read(category, url);
                }
                if (data == null) {
                    HttpResult result = new HttpSession(10000L).get(url);
                    if (result.isOk() && result.data != null && result.data.length > 0) {
                        data = result.data;
                        CacheMgr.getInstance().cache(category, CACHE_SECONDS, CACHE_MAX_COUNT, url, data);
                    }
                }
                if (listener != null) {
                    deliver(listener, url, data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
                }
            }
        });
    }

    private static void deliver(final OnImageLoadListener listener, final String url, final Bitmap bitmap) {
        if (listener == null) {
            return;
        }
        MessageManager.getInstance().asyncRun(new Runnable() {
            @Override
            public void run() {
                listener.onImageLoaded(url, bitmap);
            }
        });
    }
}
