package cn.zenrevik.base.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * File helpers. Text is read and written as UTF-8.
 */
public class KwFileUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Below this much free space on the external storage, nothing more is saved there. */
    private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

    public static boolean isExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /** Deletes a file, or a directory with everything in it. True when nothing is left. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File f) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    delete(c);
                }
            }
        }
        return f.delete() || !f.exists();
    }

    /** The whole file as text, or null when it can't be read. */
    public static String fileRead(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), UTF8);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** Writes the text as the whole file, making its folder if needed. */
    public static boolean fileWrite(String path, String data) {
        OutputStream out = null;
        try {
            File f = new File(path);
            File parent = f.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(f);
            out.write(data.getBytes(UTF8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Copies the stream into the file and closes the stream. With overwrite false an existing
     * file is kept and false returned.
     */
    public static boolean fileWrite(File file, InputStream in, boolean overwrite) {
        OutputStream out = null;
        try {
            if (file.exists() && !overwrite) {
                return false;
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
            close(in);
        }
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /** Total size of the files in the directory, with those of its subdirectories if recursive. */
    public static long getDirSize(String path, boolean recursive) {
        long size = 0;
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    if (recursive) {
                        size += getDirSize(f.getAbsolutePath(), true);
                    }
                } else {
                    size += f.length();
                }
            }
        }
        return size;
    }

    /** The part after the last dot of the file name, without the dot ("" when there is none). */
    public static String getFileExtension(String path) {
        String name = getFullFileNameByPath(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The last segment of a path or URL, e.g. "b.jpg" for "http://host/a/b.jpg?x=1". */
    public static String getFullFileNameByPath(String path) {
        String p = path;
        int query = p.indexOf('?');
        if (query >= 0) {
            p = p.substring(0, query);
        }
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /** Drops the characters a file name can't hold. */
    public static String delInvalidFileNameStr(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "");
    }

    public static boolean isExternalSpaceAvailable() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        return Environment.getExternalStorageDirectory().getUsableSpace() > MIN_FREE_SPACE;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
