package cn.zenrevik.mod.list;

import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.modulemgr.ModMgr;

import java.io.File;
import java.util.List;

/**
 * Helpers for songs held on this device.
 */
public class ListHelp {
    private static final String TAG = "ListHelp";

    /**
     * The lists the local manager builds from the songs found on this device.
     */
    public static boolean isLocalType(ListType type) {
        return type == ListType.LIST_LOCAL_ALL || type == ListType.LIST_LOCAL_ARTIST
                || type == ListType.LIST_LOCAL_PATH || type == ListType.LIST_LOCAL_DISK;
    }

    /**
     * Deletes the songs' files, then takes the songs out of the local and downloaded lists.
     */
    public static void deleteMusics(List musics) {
        for (Object o : musics) {
            Music m = (Music) o;
            if (!TextUtils.isEmpty(m.filePath)) {
                File f = new File(m.filePath);
                if (f.exists() && !f.delete()) {
                    LogMgr.e(TAG, "deleteMusics: can't delete " + m.filePath);
                }
            }
        }
        removeMusics(musics);
    }

    /**
     * Takes the songs out of the local and downloaded lists; their files stay.
     */
    public static void removeMusics(List musics) {
        ModMgr.getListMgr().removeMusics(ListType.LIST_LOCAL_ALL.getName(), musics);
        ModMgr.getListMgr().removeMusics(ListType.LIST_DOWNLOAD_FINISHED.getName(), musics);
    }
}
