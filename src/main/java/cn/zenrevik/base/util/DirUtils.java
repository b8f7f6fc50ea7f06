package cn.zenrevik.base.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import cn.zenrevik.kwmusiccap.App;

/**
 * The app's directories by id. Id 0 is the root of the external storage; every other id is a
 * folder under the app's own external files directory (its internal files directory when there
 * is no external storage), made when first asked for. Each path ends in "/".
 */
public class DirUtils {

    private static String folder(int id) {
        switch (id) {
            case 1:
                return "";            // the app's base directory (the p2p cache lives in it)
            case 2:
                return "download/";   // downloaded songs
            case 7:
                return "cache/";      // play, download and MV caches
            case 10:
                return "data/";       // device id, equalizer data
            case 13:
                return "skin/";       // skin packs
            case 14:
                return "temp/";       // deleted when the service ends
            case 21:
                return "mv/";         // downloaded MVs
            case 22:
                return "adcache/";    // splash ad files
            case 23:
                return "adlog/";      // ad reports waiting to be sent
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 11:
            case 17:
                return "dir" + id + "/";   // kept out of local scans; 17 is cleared with the cache
            default:
                return null;
        }
    }

    private static File baseDir() {
        Context context = App.getInstance();
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /** Returns the directory's path, or null for an id the app has no directory for. */
    public static String getDirectory(int id) {
        if (id == 0) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }
        String name = folder(id);
        if (name == null) {
            return null;
        }
        File dir = new File(baseDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /** Deletes everything inside the directory and keeps the directory itself. */
    public static void deleteFiles(int id) {
        String path = getDirectory(id);
        if (path == null) {
            return;
        }
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                KwFileUtils.deleteFile(f.getAbsolutePath());
            }
        }
    }
}
