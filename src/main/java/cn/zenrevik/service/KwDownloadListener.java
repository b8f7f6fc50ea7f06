package cn.zenrevik.service;

/**
 * Reports of a plain-URL task of DownloadProxy (addTask(DownGroup, ...)).
 */
public interface KwDownloadListener {

    /** progress and size in bytes, speed in bytes per second. */
    void onDownloadProgress(DownloadTask task, long progress, long size, long speed);

    /** errorCode is the DownloadDelegate.ErrorCode ordinal, errorMessage its name. */
    void onDownloadError(DownloadTask task, int errorCode, String errorMessage);

    void onDownloadComplete(DownloadTask task);
}
