package cn.zenrevik.base.cache;

import cn.zenrevik.base.util.DirUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A file cache in categories (QUKU_CACHE, MOBILEAD_CACHE, ...): one directory per category under the
 * cache directory, one file per key holding the time the entry runs out and the data. An entry that
 * has run out can still be read until it is deleted or overwritten.
 */
public class CacheMgr {

    /** DirUtils id of the cache directory. */
    private static final int CACHE_DIR_ID = 7;

    private static CacheMgr instance;

    public static synchronized CacheMgr getInstance() {
        if (instance == null) {
            instance = new CacheMgr();
        }
        return instance;
    }

    /**
     * Stores data under key for seconds; the category then keeps at most maxCount entries, dropping the
     * oldest.
     */
    public synchronized boolean cache(String category, int seconds, int maxCount, String key, byte[] data) {
        if (data == null) {
            return false;
        }
        File dir = categoryDir(category);
        dir.mkdirs();
        File file = entryFile(category, key);
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(file));
            out.writeLong(System.currentTimeMillis() + seconds * 1000L);
            out.write(data);
        } catch (IOException e) {
            file.delete();
            return false;
        } finally {
            close(out);
        }
        trim(dir, maxCount, file);
        return true;
    }

    /** The data stored under key, whether it has run out or not; null when there is none. */
    public synchronized byte[] read(String category, String key) {
        File file = entryFile(category, key);
        if (!file.isFile()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            in.readLong();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** True when there is no entry for key or its time has run out. */
    public synchronized boolean isOutOfTime(String category, String key) {
        File file = entryFile(category, key);
        if (!file.isFile()) {
            return true;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            return System.currentTimeMillis() >= in.readLong();
        } catch (IOException e) {
            return true;
        } finally {
            close(in);
        }
    }

    public synchronized boolean delete(String category, String key) {
        return entryFile(category, key).delete();
    }

    /** Deletes every entry of the category. */
    public synchronized void clearCache(String category) {
        File[] files = categoryDir(category).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File categoryDir(String category) {
        return new File(DirUtils.getDirectory(CACHE_DIR_ID), category);
    }

    private File entryFile(String category, String key) {
        return new File(categoryDir(category), md5(String.valueOf(key)) + ".cache");
    }

    private void trim(File dir, int maxCount, File keep) {
        File[] files = dir.listFiles();
        if (files == null || maxCount <= 0 || files.length <= maxCount) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int excess = files.length - maxCount;
        for (int i = 0; i < files.length && excess > 0; i++) {
            if (!files[i].equals(keep)) {
                files[i].delete();
                excess--;
            }
        }
    }

    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return Integer.toHexString(key.hashCode());
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
