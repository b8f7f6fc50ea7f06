package cn.zenrevik.mod.playcontrol;

import cn.zenrevik.base.http.HttpNotify;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.downloader.SongUrlResult;

/**
 * The URL of an MV to play: asked of the song-URL service (SongUrlResult) with the MV's id and
 * its quality (Q_MV_HIGH or Q_MV_LOW). The answer comes on the main thread.
 */
public class MVAntistealing {
    private static final long TIMEOUT = 10000L;
    private static final MVAntistealing instance = new MVAntistealing();

    /** The MV qualities; getName() is the quality's label ("MP4" high, "MP4L" low). */
    public enum Quality {
        HIGH("MP4", DownloadProxy.Quality.Q_MV_HIGH),
        LOW("MP4L", DownloadProxy.Quality.Q_MV_LOW);

        private final String label;
        private final DownloadProxy.Quality downQuality;

        Quality(String label, DownloadProxy.Quality downQuality) {
            this.label = label;
            this.downQuality = downQuality;
        }

        public String getName() {
            return label;
        }
    }

    public interface MVAntistealingListener {
        /** url is null when the service gives none. */
        void onMVAntistealingFinished(String url);
    }

    public static MVAntistealing getInstance() {
        return instance;
    }

    public void requestMvUrl(final MVAntistealingListener listener, Quality quality, long id) {
        new HttpSession(TIMEOUT).asyncGet(SongUrlResult.buildRequestUrl(id, quality.downQuality),
                new HttpNotify() {
                    @Override
                    public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
                        listener.onMVAntistealingFinished(null);
                    }

                    @Override
                    public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
                        SongUrlResult url = SongUrlResult.parse(result.getDataString());
                        listener.onMVAntistealingFinished(url == null ? null : url.url);
                    }
                });
    }
}
