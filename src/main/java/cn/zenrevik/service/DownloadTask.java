package cn.zenrevik.service;

import android.os.Handler;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.service.DownloadProxy.DownGroup;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.DownloadProxy.Quality;

/**
 * One task of DownloadProxy: a song (music, type, quality; reported to delegate) or a plain URL of
 * a group (url to path; reported to listener). The engine fills in the rest on the proxy's
 * thread.
 */
public class DownloadTask {
    public int id;
    public Music music;
    public DownType type;
    public Quality quality;
    public DownGroup group;
    /** The URL being downloaded (a song's once the song-URL service has answered). */
    public String url;
    /** Where the file ends up (for a song, once it is there). */
    public String path;
    /** The file the download is written to. */
    public String tempPath;
    /** Bytes of the whole file (0 while unknown) and bytes on disk. */
    public int total;
    public int done;

    public DownloadDelegate delegate;
    public KwDownloadListener listener;
    /** Where reports go, and the proxy's thread. */
    public Handler replyHandler;
    public Handler ownHandler;
    /** Set by removeTask: the task reports nothing more. */
    public volatile boolean canceled;
    public DownloadProxy proxy;
    DownloadProxy.Engine engine;
}
