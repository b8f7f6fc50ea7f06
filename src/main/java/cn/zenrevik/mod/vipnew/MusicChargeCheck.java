package cn.zenrevik.mod.vipnew;

import android.content.Context;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.service.DownloadProxy;

import java.util.List;

/**
 * The charge checks before playing and downloading songs.
 */
public interface MusicChargeCheck {
    /** Plays the song at position when its charge allows it, else starts the check. */
    void playMusic(int position, List<Music> musiclist, DownloadProxy.Quality quality, int code);

    /** Downloads the song when its charge allows it, else starts the check; always false. */
    boolean checkDownload(Context context, Music music, boolean downloadLrc, int code);

    /** Whether the song at position may be played now; false when a check or a prompt took over. */
    boolean checkPlayable(List<Music> singleList, int position, int playType, boolean autoDown, DownloadProxy.Quality quality, int code);
}
