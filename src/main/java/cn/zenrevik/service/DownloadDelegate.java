package cn.zenrevik.service;

import cn.zenrevik.base.bean.Music;

/**
 * Reports of a download task (a song being fetched for playing, prefetch or keeping).
 */
public interface DownloadDelegate {

    enum ErrorCode {
        SUCCESS,
        ANTISTEALING_FAILED,
        NO_NET,
        NET_ERROR,
        IO_ERROR,
        NO_SDCARD,
        LIMIT_SPACE,
        LIMIT_SPACE_MV,
        NOSPACE,
        ONLYWIFI,
        OTHERS
    }

    /**
     * Where the data being played comes from: LOCAL_FULL is a whole file already on disk,
     * LOCAL_PART a partial file whose rest is being downloaded, NET all from the network.
     */
    enum DataSrc {
        LOCAL_FULL,
        LOCAL_PART,
        NET
    }

    /**
     * url is what to play; tempPath the file being written; lengths in bytes: downloaded is what
     * is on disk already, offset where the network part starts.
     */
    void DownloadDelegate_Start(int id, String url, String tempPath, int totalLen,
            int downloaded, int offset, DataSrc src);

    void DownloadDelegate_Progress(int id, int totalLen, int current, float progress);

    void DownloadDelegate_Finish(int id, ErrorCode errCode, String path, Music music);
}
