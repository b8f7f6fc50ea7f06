package cn.zenrevik.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.stubserver.AudioFiles;
import cn.zenrevik.stubserver.Catalog;
import cn.zenrevik.stubserver.StubServer;
import cn.zenrevik.testsupport.HostMedia;
import cn.zenrevik.testsupport.PlayTestHelp;

/**
 * Online songs through the play control, as the program plays them: the song URL comes from the
 * replacement server, the player plays it while the file downloads into the cache, and the cache
 * serves the song afterwards. Robolectric's MediaPlayer gets each source's length as media info
 * (the host's part, HostMedia); the players the program makes are recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlayTest {
    private StubServer server;
    private IPlayControl pc;
    /** The players the program made, the last one playing now. */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void setUp() throws Exception {
        // the play cache outlives a test (the strategies resolve its directory once)
        KwFileUtils.deleteFile(DownCacheMgr.getCacheDir());
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        // the play cache is what is tested here: save while listening (on by default) would keep the songs in the download folder
        ConfMgr.setBooleanValue("", "download_when_play_setting_enable", false, false);
        HostMedia.install();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        pc = PlayTestHelp.startPlaying();
    }

    @After
    public void tearDown() {
        PlayTestHelp.stopPlaying();
        server.stop();
    }

    @Test
    public void anOnlineSongPlaysFromItsUrlIsCachedAndPlaysAgainFromTheCache() throws Exception {
        Music song = online(1001);
        play(song);
        final File cached = new File(DownCacheMgr.getCacheDir(), "1001.128.mp3.song");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pc.getStatus() == Status.PLAYING && cached.exists();
            }
        });
        assertEquals(source(url("1001.128.mp3")), playing());
        assertArrayEquals(serverBytes(1001, 128), readAll(cached));

        // without the network now
        server.stop();
        players.clear();
        play(song);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pc.getStatus() == Status.PLAYING && !players.isEmpty();
            }
        });
        assertEquals(source(cached.getPath()), playing());
    }

    @Test
    public void aPartialDownloadIsResumedFromWhereItStopped() throws Exception {
        byte[] whole = serverBytes(1003, 128);
        // a part left by an earlier play, marked so that only a resumed download keeps it
        String temp = DownCacheMgr.getCacheDir() + "1003.128.std.mp3.dat";
        new File(temp).getParentFile().mkdirs();
        byte[] part = new byte[100000];
        Arrays.fill(part, (byte) 0x55);
        FileOutputStream out = new FileOutputStream(temp);
        out.write(part);
        out.close();
        FileOutputStream len = new FileOutputStream(temp + ".len");
        len.write(String.valueOf(whole.length).getBytes());
        len.close();

        play(online(1003));
        final File cached = new File(DownCacheMgr.getCacheDir(), "1003.128.mp3.song");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cached.exists();
            }
        });
        byte[] expected = whole.clone();
        System.arraycopy(part, 0, expected, 0, part.length);
        assertArrayEquals(expected, readAll(cached));
        assertFalse(new File(temp).exists());
    }

    @Test
    public void aSongTheServerGivesNoUrlForFailsWithTheAntistealingError() throws Exception {
        final List<PlayDelegate.ErrorCode> failures = new ArrayList<PlayDelegate.ErrorCode>();
        PlayControlObserver observer = new PlayControlObserver() {
            @Override
            public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode code, boolean isCanTryNext) {
                failures.add(code);
            }
        };
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, observer);
        try {
            Music unknown = online(1001);
            unknown.rid = 999999;
            play(unknown);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !failures.isEmpty();
                }
            });
            assertEquals(PlayDelegate.ErrorCode.NETWORK_ERROR_ANTISTEALING, failures.get(0));
        } finally {
            MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, observer);
        }
    }

    @Test
    public void theNextSongIsPrefetchedAndThenPlaysFromTheCache() throws Exception {
        pc.setPlayMode(2);
        play(online(1001), online(1002));
        final File prefetched = new File(DownCacheMgr.getCacheDir(), "1002.128.mp3.song");
        final byte[] whole = serverBytes(1002, 128);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefetched.length() == whole.length;
            }
        });
        assertArrayEquals(whole, readAll(prefetched));

        server.stop();
        players.clear();
        pc.playNext();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pc.getStatus() == Status.PLAYING && !players.isEmpty();
            }
        });
        assertEquals(source(prefetched.getPath()), playing());
    }

    // ---- helpers ----

    private Music online(long rid) {
        Catalog.Row row = server.getCatalog().find("songs", "rid", String.valueOf(rid));
        Music m = new Music();
        m.rid = rid;
        m.name = row.get("name");
        m.artist = "artist " + row.get("artistid");
        m.duration = row.getInt("duration");
        return m;
    }

    /** Plays the songs from the first, as a page plays a list. */
    private static void play(Music... songs) {
        PlayMusicHelper.playMusiclist(PlayTestHelp.listOf(Arrays.asList(songs)), 0);
        PlayTestHelp.settle();
    }

    private DataSource playing() {
        return players.get(players.size() - 1).getDataSource();
    }

    private String url(String file) {
        return "http://" + server.getHostPort() + "/audio/" + file;
    }

    private static DataSource source(String path) {
        return DataSource.toDataSource(path);
    }

    private byte[] serverBytes(long rid, int bitrate) {
        Catalog.Row row = server.getCatalog().find("songs", "rid", String.valueOf(rid));
        for (AudioFiles.Resource r : AudioFiles.resources(row)) {
            if (r.bitrate == bitrate) {
                return AudioFiles.bytes(row, r);
            }
        }
        throw new AssertionError("no file");
    }

    private static byte[] readAll(File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    /** Settles until cond holds (the downloads run on pool threads). */
    private static void waitFor(Callable<Boolean> cond) throws Exception {
        PlayTestHelp.settleUntil(cond);
        assertTrue("timed out", cond.call());
    }
}
