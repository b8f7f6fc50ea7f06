package cn.zenrevik.mod.lyric;

import android.graphics.Bitmap;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.modulemgr.IModuleBase;

/**
 * Lyrics and cover of the playing song (ModMgr.getLyricsMgr()). A new song makes the module fetch
 * both; LyricsObserver hears of each step on MessageID.OBSERVER_LYRICS.
 */
public interface ILyricsMgr extends IModuleBase {

    /**
     * Fetches lyrics and cover of music unless they are those of the song already loaded.
     */
    void load(Music music);

    /**
     * The playing song's cover, null while none is loaded.
     */
    Bitmap getCoverBitmap();

    /**
     * The playing song's lyrics, null while none are loaded.
     */
    ILyrics getLyrics();

    LyricsDefine.DownloadStatus getStatus();

    /**
     * The lyric line at play position positionMs, or the offset-th line after it; "" when there
     * is none.
     */
    String getLyricLine(int positionMs, int offset);
}
