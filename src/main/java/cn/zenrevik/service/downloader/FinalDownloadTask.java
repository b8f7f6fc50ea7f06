package cn.zenrevik.service.downloader;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.service.DownloadProxy.Quality;

/**
 * A song file on its way to its place: srcPath is what was downloaded (or found on disk), dstPath
 * where the strategy puts it; bitrate (kbps) and format ("mp3"...) of the file, and the song-URL
 * answer it came from (null for a file found on disk).
 */
public class FinalDownloadTask {
    public String srcPath;
    public String dstPath;
    public Music music;
    public int bitrate;
    public String format;
    public Quality quality;
    public SongUrlResult urlResult;
}
