package cn.zenrevik.mod.download;

/**
 * The state of a download task (songs and MVs): Waiting for its turn, Preparing (asking for the
 * file's URL), Downloading, Paused by the user, Failed, Finished.
 */
public enum DownloadState {
    Waiting, Preparing, Downloading, Paused, Failed, Finished
}
