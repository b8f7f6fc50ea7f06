package cn.zenrevik.mod.lyric;

import android.graphics.Bitmap;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.LyricsObserver;

/**
 * Tells the notification and the LyricsObservers where the lyrics and cover of music are; a null
 * music (the play list was emptied) resets them.
 */
public final class LyricsSendNotice {

    private LyricsSendNotice() {
    }

    public static void sendNotice(Music music, final LyricsDefine.DownloadStatus status) {
        final Bitmap cover = status == LyricsDefine.DownloadStatus.SUCCESS ? ModMgr.getLyricsMgr().getCoverBitmap() : null;
        ModMgr.getNotificationMgr().updateLyricsNotification(music, null, status);
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LYRICS, new MessageManager.Caller<LyricsObserver>() {
            @Override
            public void call() {
                ob.IPlayControlObserver_CoverUpdate(status, cover);
            }
        });
    }
}
