package cn.zenrevik.base.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;

import java.io.File;

/**
 * Reads a local audio file into a Music: title, artist, album and duration through
 * MediaMetadataRetriever, the title falling back to the file name, the size from the file.
 */
public class ScanMusicTag {
    static final String UNKNOWN_ARTIST = "未知歌手";

    /** Returns null when the file is missing or the media framework can't open it. */
    public static Music scanMusicTag(String absPath) {
        if (TextUtils.isEmpty(absPath)) {
            return null;
        }
        File file = new File(absPath);
        if (!file.isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            Music music = new Music();
            String fileName = file.getName();
            int dot = fileName.lastIndexOf('.');
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            music.name = TextUtils.isEmpty(title) ? (dot > 0 ? fileName.substring(0, dot) : fileName) : title.trim();
            music.artist = TextUtils.isEmpty(artist) ? UNKNOWN_ARTIST : artist.trim();
            if (!TextUtils.isEmpty(album)) {
                music.album = album.trim();
            }
            music.duration = parseSeconds(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            music.filePath = file.getAbsolutePath();
            music.fileSize = file.length();
            music.fileFormat = dot > 0 ? fileName.substring(dot + 1).toLowerCase() : "";
            music.localFileState = Music.LocalFileState.EXIST;
            return music;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** A duration in milliseconds as whole seconds; 0 when absent or not a number. */
    private static int parseSeconds(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return 0;
        }
        try {
            return (int) (Long.parseLong(millis.trim()) / 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
