package cn.zenrevik.mod.mvdown;

import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.cache.CacheCategoryNames;
import cn.zenrevik.base.imageloader.AsyncImageLoader;
import cn.zenrevik.mod.mvcache.MVCacheMgrImpl;

/**
 * The MV's details fetched for a new task that had no picture: they are stored with the task and
 * the picture is loaded.
 */
class MVInfoFetchedListener implements MVCacheMgrImpl.OnMvInfoListener {
    final MVDownloadMgrImpl mgr;
    final Music val$music;

    MVInfoFetchedListener(MVDownloadMgrImpl mgr, Music music) {
        this.mgr = mgr;
        val$music = music;
    }

    @Override
    public void onMvInfo(boolean found) {
        if (!found) {
            return;
        }
        mgr.dbHelper.updateMusicInfo(val$music);
        if (!TextUtils.isEmpty(val$music.imageUrl)
                && !AsyncImageLoader.getInstance().isCached(val$music.imageUrl, CacheCategoryNames.CATEGORY_MVPIC_TYPE)) {
            AsyncImageLoader.getInstance().loadImage(val$music.imageUrl, CacheCategoryNames.CATEGORY_MVPIC_TYPE, null, false);
        }
        mgr.notifyListChanged();
    }
}
