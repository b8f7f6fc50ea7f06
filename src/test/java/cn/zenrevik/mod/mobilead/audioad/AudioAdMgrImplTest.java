package cn.zenrevik.mod.mobilead.audioad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.stubserver.StubServer;

/**
 * Audio ads along with songs, as the modules run them, against the ad stand-in (no song has an ad).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioAdMgrImplTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        // the program's start (WelcomeActivity.init)
        DataBaseManager.init(RuntimeEnvironment.getApplication());
        App.initModMgr(true);
        MainService.bindAndStart();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ModMgr.getListMgr().isReady();
            }
        });
    }

    @After
    public void tearDown() {
        MainService.getPlayProxy().stop();
        settle();
        server.stop();
    }

    @Test
    public void songsWithoutAnAdGetNoneAndPlaybackGoesOn() throws Exception {
        List<Music> songs = new ArrayList<Music>();
        songs.add(downloadedSong(3001));
        songs.add(downloadedSong(3002));
        final MusicList list = ModMgr.getListMgr().getList("list.temporary");
        ModMgr.getListMgr().clearList("list.temporary");
        ModMgr.getListMgr().insertMusics("list.temporary", songs);

        PlayMusicHelper.playMusiclist(list, 0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "-1".equals(list.get(0).audioAdId) && "-1".equals(list.get(1).audioAdId);
            }
        });
        assertTrue(server.getAdHandler().received().contains("/audioad/ids?ids=3001%3B3002"));
        assertEquals(Status.PLAYING, ModMgr.getPlayControl().getStatus());

        // the next song has no ad either: none is asked for or played, and the song plays
        ModMgr.getPlayControl().playNext();
        settle();
        assertEquals(3002, ModMgr.getPlayControl().getCurrentMusic().rid);
        assertEquals(Status.PLAYING, ModMgr.getPlayControl().getStatus());
        assertFalse(ModMgr.getAudioAdMgr().isAdPlaying());
        for (String request : server.getAdHandler().received()) {
            assertFalse(request, request.startsWith("/audioad/info"));
        }
    }

    /** A downloaded song: an online id and its file on the device (length given to Robolectric's player). */
    private static Music downloadedSong(long rid) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), rid + ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1024]);
        out.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Music music = new Music();
        music.rid = rid;
        music.name = "song" + rid;
        music.filePath = file.getPath();
        music.duration = 60;
        return music;
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            settle();
            Thread.sleep(20);
        }
    }

    /** Runs what is due on the play thread and the main thread. */
    private static void settle() {
        for (int i = 0; i < 8; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && "play".equals(looper.getThread().getName())
                        && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
