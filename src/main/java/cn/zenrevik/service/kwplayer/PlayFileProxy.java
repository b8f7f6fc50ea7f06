package cn.zenrevik.service.kwplayer;

import java.io.File;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.core.messagemgr.ThreadMessageHandler;
import cn.zenrevik.p2p.FileServerJNI;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.service.MainService;

/**
 * Gives the player something it can play. An encrypted local file (.kwm) is decrypted into the
 * temp directory (14) first; a song from the network is fetched by startNet through the
 * service's DownloadProxy. Runs on the play thread.
 */
public class PlayFileProxy {

    private static PlayFileProxy instance = new PlayFileProxy();

    private ThreadMessageHandler handler;
    /**
     * The decrypted copy made for the track now playing, deleted when another track starts.
     */
    private String decryptedPath;
    /**
     * The download task of the network song now playing, -1 when there is none.
     */
    private int netTaskId = -1;

    public static PlayFileProxy getInstance() {
        return instance;
    }

    public void init(ThreadMessageHandler handler) {
        this.handler = handler;
    }

    /**
     * encryptType 0 plays the file as it is; otherwise it is decrypted, which needs the p2p
     * library. Returns what to play, or null when it can't be read. A delegate, when given, gets
     * the start report too.
     */
    public String startLocal(String path, int encryptType, DownloadDelegate delegate) {
        cancel();
        String playPath = path;
        if (encryptType != 0) {
            playPath = DirUtils.getDirectory(14) + new File(path).getName() + ".play";
            if (!FileServerJNI.loaded || !FileServerJNI.Decrypt(path, playPath)) {
                return null;
            }
            decryptedPath = playPath;
        }
        if (delegate != null) {
            int size = (int) new File(playPath).length();
            delegate.DownloadDelegate_Start(0, playPath, playPath, size, size, 0,
                    DownloadDelegate.DataSrc.LOCAL_FULL);
        }
        return playPath;
    }

    /**
     * A song from the network: the download engine takes it from the disk when it is there,
     * else fetches its URL for the rid and quality and downloads it into the cache while the
     * player plays that URL. The reports (on this thread) go to delegate: Start with what to play,
     * then Progress, then Finish with the file. allowCached concerns the player alone (whether
     * it drops the file when the next song starts).
     */
    public void startNet(Music music, boolean allowCached, Quality quality,
            DownloadDelegate delegate) {
        cancel();
        netTaskId = MainService.getDownloadProxy().addTask(music, DownloadProxy.DownType.PLAY,
                quality, delegate, handler == null ? null : handler.getHandler());
    }

    /**
     * Drops what the last start left behind. A download under way stops; its part stays for the
     * next play of the song to resume.
     */
    public void cancel() {
        if (netTaskId > 0) {
            MainService.getDownloadProxy().removeTask(netTaskId, false);
            netTaskId = -1;
        }
        if (decryptedPath != null) {
            KwFileUtils.deleteFile(decryptedPath);
            decryptedPath = null;
        }
    }
}
