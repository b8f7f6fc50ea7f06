package cn.zenrevik.mod.playcontrol;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import cn.zenrevik.base.bean.Music;

/**
 * Finds a song in the list a page shows and tells the page where it is, on the main thread.
 * waitScrollTo does it a moment later, after the page has taken in what just changed; a newer
 * request replaces one still waiting.
 */
public class ScrollToMusicHandler {
    static final long WAIT_MS = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnScrollMusicListener {
        /**
         * index is the song's place in musics, or -1 when it isn't there (or no list was given).
         */
        void onScrollMusic(Music music, List musics, int index);
    }

    public void scrollToMusic(Music music, List musics, OnScrollMusicListener listener) {
        post(music, musics, listener, 0);
    }

    public void waitScrollTo(Music music, List musics, OnScrollMusicListener listener) {
        post(music, musics, listener, WAIT_MS);
    }

    public void waitScrollTo(Music music, OnScrollMusicListener listener) {
        post(music, null, listener, WAIT_MS);
    }

    private void post(final Music music, final List musics, final OnScrollMusicListener listener,
            long delay) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int index = musics == null ? -1 : musics.indexOf(music);
                listener.onScrollMusic(music, musics, index);
            }
        }, delay);
    }
}
