package cn.zenrevik.service.downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.Sign;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.p2p.FileServerJNI;
import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.service.downloader.strategies.MusicStrategyBase;

/**
 * The files of the download engine.
 * <ul>
 * <li>Temp files (a download under way) end in ".dat": "&lt;rid&gt;.&lt;br&gt;.&lt;fileType&gt;.&lt;fmt&gt;.dat"
 * in the cache directory (7) for songs, "&lt;path&gt;.dat" for plain downloads. The whole length
 * of the file is kept beside it in "&lt;temp&gt;.len", so a part-way file is resumed and a complete
 * one recognised.</li>
 * <li>Play-cache files are "&lt;rid&gt;.&lt;br&gt;.&lt;fmt&gt;.song" in the cache directory.</li>
 * <li>Song-info records name the file a song was saved to (rid, bitrate, path), kept in
 * "downsong.inf" in the data directory (10).</li>
 * </ul>
 */
public class DownCacheMgr {
    private static final String TEMP_EXT = ".dat";
    private static final String CACHE_EXT = ".song";
    private static final String LENGTH_EXT = ".len";
    private static final String SONG_INFO_FILE = "downsong.inf";

    private static Properties songInfos;
    /** The record file songInfos was read from (the data directory can change, e.g. in tests). */
    private static String songInfoPath;

    /** A song's saved file. */
    public static class DownloadSongInfo {
        public long rid;
        public int bitrate;
        public String path;
    }

    /**
     * The audio format of a file or URL, lower case: the format part of a cache or temp name
     * ("mp3" for "1001.128.mp3.song"), else the extension; "" when there is none.
     */
    public static String getFormat(String path) {
        if (path == null) {
            return "";
        }
        String name = KwFileUtils.getFullFileNameByPath(path);
        if (name.endsWith(CACHE_EXT) || name.endsWith(TEMP_EXT)) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        return KwFileUtils.getFileExtension(name).toLowerCase(Locale.US);
    }

    /** The audio format of a file on disk (see getFormat). */
    public static String getFileFormat(String path) {
        return getFormat(path);
    }

    /**
     * The play cache's directory: where the strategies put the temp and cached songs
     * (MusicStrategyBase resolves directory 7 once).
     */
    public static String getCacheDir() {
        return new File(MusicStrategyBase.buildDatPath(0, 0, "", "")).getParent() + "/";
    }

    /** A file of the play cache (a temp or cached song in the cache directory). */
    public static boolean isCacheFile(String path) {
        return path != null && path.startsWith(getCacheDir())
                && (path.endsWith(CACHE_EXT) || isTempFile(path));
    }

    public static boolean isTempFile(String path) {
        return path != null && path.endsWith(TEMP_EXT);
    }

    /** A finished file on this device: neither a URL nor a temp file. */
    public static boolean isLocalPath(String path) {
        return path != null && path.length() > 0 && !path.contains("://") && !isTempFile(path);
    }

    public static boolean fileExists(String path) {
        return KwFileUtils.isExist(path);
    }

    /** A temp file holding its whole length, or any other file that is not empty. */
    public static boolean isCompleteFile(String path) {
        if (path == null) {
            return false;
        }
        long length = new File(path).length();
        if (isTempFile(path)) {
            int total = getTotalSize(path);
            return total > 0 && length == total;
        }
        return length > 0;
    }

    // ---- temp files ----

    /** The temp file, or null when there is none. */
    public static File getTempFile(String tempPath) {
        File file = new File(tempPath);
        return file.exists() ? file : null;
    }

    /** The bytes downloaded into a temp file. */
    public static int getDownloadedSize(File temp) {
        return (int) temp.length();
    }

    /** The whole length of the file a temp file is being filled with; 0 when not known. */
    public static int getTotalSize(String tempPath) {
        String text = KwFileUtils.fileRead(tempPath + LENGTH_EXT);
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setTotalSize(String tempPath, int total) {
        KwFileUtils.fileWrite(tempPath + LENGTH_EXT, String.valueOf(total));
    }

    /**
     * Moves a downloaded temp file to dstPath. False when it is missing or shorter than its
     * known length.
     */
    public static boolean saveDownloadedFile(String tempPath, String dstPath) {
        File temp = new File(tempPath);
        int total = getTotalSize(tempPath);
        if (!temp.exists() || (total > 0 && temp.length() != total)) {
            return false;
        }
        File dst = new File(dstPath);
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        dst.delete();
        if (!temp.renameTo(dst)) {
            if (!copyFile(tempPath, dstPath)) {
                return false;
            }
            temp.delete();
        }
        KwFileUtils.deleteFile(tempPath + LENGTH_EXT);
        return true;
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        if (srcPath == null || dstPath == null) {
            return false;
        }
        if (srcPath.equals(dstPath)) {
            return true;
        }
        File dst = new File(dstPath);
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        try {
            if (KwFileUtils.fileWrite(dst, new FileInputStream(srcPath), true)) {
                return true;
            }
        } catch (IOException e) {
            // no source
        }
        dst.delete();
        return false;
    }

    /** Deletes a file of the caches with what is kept beside it. */
    public static void deleteCacheFile(String path) {
        if (path == null) {
            return;
        }
        KwFileUtils.deleteFile(path);
        KwFileUtils.deleteFile(path + LENGTH_EXT);
    }

    public static void deleteTempFile(String tempPath) {
        deleteCacheFile(tempPath);
    }

    /**
     * Writes srcPath as an encrypted song (ext names the format inside, e.g. "320mp3"). Without
     * the p2p library nothing can encrypt; the file is then copied as it is.
     */
    public static boolean encryptFile(String srcPath, String dstPath, Sign sign, String ext, Music music) {
        if (FileServerJNI.loaded) {
            return FileServerJNI.Encrypt(srcPath, dstPath, new File(srcPath).length(), music.rid,
                    sign.sig, ext);
        }
        return copyFile(srcPath, dstPath);
    }

    // ---- the songs on disk ----

    /**
     * A complete file of the song in the quality or a better one (any for Q_AUTO): its saved file,
     * else the best play-cache file; null when there is none.
     */
    public static String getCachedFile(long rid, Quality quality) {
        if (rid <= 0) {
            return null;
        }
        DownloadSongInfo info = getSongInfo(rid, 0);
        if (info != null && isCompleteFile(info.path) && isEnough(info.bitrate, quality)) {
            return info.path;
        }
        String best = null;
        int bestBitrate = -1;
        File[] files = new File(getCacheDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                int bitrate = cacheBitrate(rid, file.getName());
                if (bitrate > bestBitrate && isEnough(bitrate, quality) && file.length() > 0) {
                    best = file.getAbsolutePath();
                    bestBitrate = bitrate;
                }
            }
        }
        return best;
    }

    /** The bitrate of a file getCachedFile gave for the song (0 when not known). */
    public static int getCachedBitrate(long rid, String path) {
        DownloadSongInfo info = getSongInfo(rid, 0);
        if (info != null && info.path.equals(path)) {
            return info.bitrate;
        }
        return Math.max(0, cacheBitrate(rid, KwFileUtils.getFullFileNameByPath(path)));
    }

    /** The bitrate in a play-cache name of the song, -1 when the name is not one. */
    private static int cacheBitrate(long rid, String name) {
        String[] parts = name.split("\\.");
        if (parts.length != 4 || !name.endsWith(CACHE_EXT) || !parts[0].equals(String.valueOf(rid))) {
            return -1;
        }
        try {
            return Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isEnough(int bitrate, Quality quality) {
        if (quality == null || quality == Quality.Q_AUTO) {
            return true;
        }
        return quality.ordinal() <= Quality.Q_LOSSLESS.ordinal()
                && Quality.fromBitrate(bitrate).ordinal() >= quality.ordinal();
    }

    /**
     * The song's record; bitrate 0 takes it whatever its bitrate, else only at that bitrate.
     */
    public static synchronized DownloadSongInfo getSongInfo(long rid, int bitrate) {
        String value = songInfos().getProperty(String.valueOf(rid));
        if (value == null) {
            return null;
        }
        int tab = value.indexOf('\t');
        DownloadSongInfo info = new DownloadSongInfo();
        info.rid = rid;
        info.bitrate = Integer.parseInt(value.substring(0, tab));
        info.path = value.substring(tab + 1);
        if (bitrate != 0 && bitrate != info.bitrate) {
            return null;
        }
        return info;
    }

    /** Records the song's saved file (one record a song). */
    public static synchronized void addSongInfo(long rid, int bitrate, String path) {
        songInfos().setProperty(String.valueOf(rid), bitrate + "\t" + path);
        saveSongInfos();
    }

    public static synchronized void deleteSongInfo(long rid) {
        if (songInfos().remove(String.valueOf(rid)) != null) {
            saveSongInfos();
        }
    }

    private static Properties songInfos() {
        String path = DirUtils.getDirectory(10) + SONG_INFO_FILE;
        if (songInfos == null || !path.equals(songInfoPath)) {
            songInfos = new Properties();
            songInfoPath = path;
            InputStream in = null;
            try {
                in = new FileInputStream(path);
                songInfos.load(in);
            } catch (IOException e) {
                // no records yet
            } finally {
                close(in);
            }
        }
        return songInfos;
    }

    private static void saveSongInfos() {
        OutputStream out = null;
        try {
            out = new FileOutputStream(songInfoPath);
            songInfos.store(out, null);
        } catch (IOException e) {
            // kept in memory; written with the next change
        } finally {
            close(out);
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
