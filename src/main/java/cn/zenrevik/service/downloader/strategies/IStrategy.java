package cn.zenrevik.service.downloader.strategies;

import cn.zenrevik.service.downloader.FinalDownloadTask;

/**
 * Where a download of one kind is written and where it ends up: getFilePath is the temp file the
 * data goes to, getCachePath the final file, and prepareFile puts task.srcPath there as
 * task.dstPath (true when it is in place).
 */
public interface IStrategy {

    boolean prepareFile(FinalDownloadTask task);

    String getFilePath(FinalDownloadTask task);

    String getCachePath(FinalDownloadTask task);
}
