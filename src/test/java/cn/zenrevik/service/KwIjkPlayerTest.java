package cn.zenrevik.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

/**
 * The player's rules IjkPlayerPlayCtrl rests on: only a song that plays to its end reports
 * onPlayerStopped, and a source that can't be opened reports its error code.
 */
@RunWith(RobolectricTestRunner.class)
public class KwIjkPlayerTest {
    private final List<String> events = new ArrayList<String>();

    @Test
    public void onlyANaturalEndReportsStopped() throws Exception {
        KwIjkPlayer player = start(song("a"));
        assertEquals(3, player.getState());
        player.stop();
        advance(6000);
        assertEquals("[start]", events.toString());

        player = start(song("b"));
        advance(6000);
        assertEquals(5, player.getState());
        assertEquals("[start, start, stopped]", events.toString());
    }

    @Test
    public void aMissingFileReportsFileNotFound() {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.mp3").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new java.io.FileNotFoundException(path));
        KwIjkPlayer player = start(path);
        assertEquals(-1, player.getState());
        assertEquals("[error 2]", events.toString());
    }

    private KwIjkPlayer start(String path) {
        KwIjkPlayer player = new KwIjkPlayer();
        player.setDataSource(path);
        player.start();
        player.setCallback(new Recorder());
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private static String song(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[16]);
        out.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return file.getPath();
    }

    private static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private class Recorder implements IjkPlayerCallback {
        public void onBuffering(float percent) {}
        public void onEncounteredError(int errorCode) { events.add("error " + errorCode); }
        public void onEndBuffering() {}
        public void onPlayerPaused() {}
        public void onPlayerStopped() { events.add("stopped"); }
        public void onProgress(int progress) {}
        public void onSeekComplete() {}
        public void onStartBuffering() {}
        public void onStartPlaying() { events.add("start"); }
    }
}
