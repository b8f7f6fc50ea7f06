package cn.zenrevik.core.observers.ext;

import android.graphics.Bitmap;

import cn.zenrevik.core.messagemgr.IObserverBase;
import cn.zenrevik.mod.lyric.LyricsDefine;

/**
 * Lyrics and cover events, sent on MessageID.OBSERVER_LYRICS. Every callback is an empty no-op.
 */
public class LyricsObserver implements IObserverBase {
    /**
     * The cover of the playing song: status tells whether bmp is the downloaded picture.
     */
    public void IPlayControlObserver_CoverUpdate(LyricsDefine.DownloadStatus status, Bitmap bmp) {
    }
}
