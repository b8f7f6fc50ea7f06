package cn.zenrevik.base.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The external storage ("SD card"): whether it can be used, and the roots a local scan starts
 * from.
 */
public class SDCardUtils {

    public static boolean isAvaliable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The storage roots to scan for local music (the external storage when it is mounted). */
    public static List<File> getScanRootFiles() {
        List<File> roots = new ArrayList<File>();
        if (isAvaliable()) {
            roots.add(Environment.getExternalStorageDirectory());
        }
        return roots;
    }
}
