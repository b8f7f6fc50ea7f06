/*
 * Runner that wipes the app's cached data in one pass: named CacheMgr caches, files in two
 * DirUtils directories, the search history and Glide's disk image cache. It then shows a
 * completion toast.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.SearchHistoryUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.kwmusiccap.App;

import com.bumptech.glide.Glide;

import java.io.File;

class MineClearCacheRunner extends MessageManager.Runner {
    final MineClearCacheConfirmListener confirmListener;

    MineClearCacheRunner(MineClearCacheConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void call() {
        // Each named cache is cleared by its own call, so a cache name not listed here is left
        // untouched.
        CacheMgr.getInstance().clearCache("SHIELD_CACHE");
        CacheMgr.getInstance().clearCache("MOBILEAD_CACHE");
        CacheMgr.getInstance().clearCache("ARTISTPIC_CACHE");
        CacheMgr.getInstance().clearCache("SMALLPIC_CACHE");
        CacheMgr.getInstance().clearCache("MVPIC_CACHE");
        CacheMgr.getInstance().clearCache("QUKU_CACHE");
        DirUtils.deleteFiles(17);
        DirUtils.deleteFiles(7);
        CacheMgr.getInstance().clearCache("LYRICS_CACHE");
        File cachedir = new File(DirUtils.getDirectory(7));
        SearchHistoryUtils.clean();
        // Glide only allows clearDiskCache off the main thread, so call() has to run in such a
        // context.
        Glide.get (App.getInstance()).clearDiskCache();
        ToastUtil.showDefault("清除完成");
    }

}
