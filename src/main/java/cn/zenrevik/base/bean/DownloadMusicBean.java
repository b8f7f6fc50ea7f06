package cn.zenrevik.base.bean;

/**
 * One row of the download pages: either a download under way (its task) or a finished song or MV.
 */
public class DownloadMusicBean {
    private DownloadTask task;
    private Music music;
    private boolean downloading;

    public DownloadTask getTask() {
        return task;
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    /** The song of the row: the finished one, or the one of the task. */
    public Music getMusic() {
        if (music == null && task != null) {
            return task.music;
        }
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    /** True for a download under way, false for a finished song or MV. */
    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
