package cn.zenrevik.service.downloader.strategies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.mod.settings.KwSettingMgr;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.DownloadTask;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.stubserver.AudioFiles;
import cn.zenrevik.stubserver.Catalog;
import cn.zenrevik.stubserver.StubHandler;
import cn.zenrevik.stubserver.StubServer;
import cn.zenrevik.testsupport.PlayTestHelp;

/**
 * Save while listening (the setting "download_when_play_setting_enable"): an online song played
 * through the play control is kept in the download folder, unless the folder has reached the
 * configured limit (isLimitDownload, MB), which turns the setting off. The server holds the song's
 * file after its first block until the test releases it (a slow network), so that what joins the
 * play's transfer meets it while it streams.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveWhileListeningTest {
    private StubServer server;
    private final List<PlayDelegate.ErrorCode> failures = new ArrayList<PlayDelegate.ErrorCode>();
    private final PlayControlObserver observer = new PlayControlObserver() {
        @Override
        public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode code, boolean isCanTryNext) {
            failures.add(code);
        }
    };

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        KwFileUtils.deleteFile(DownCacheMgr.getCacheDir());
        KwFileUtils.deleteFile(DirUtils.getDirectory(2));
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        ConfMgr.setBooleanValue("", "download_when_play_setting_enable", true, false);
        PlayTestHelp.startPlaying();
        ModMgr.getListMgr().clearList("download.finish"); // an earlier test's download
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, observer);
    }

    @After
    public void tearDown() throws Exception {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, observer);
        server.getAudioHandler().release();
        limitDownloads(0);
        PlayTestHelp.stopPlaying();
        server.stop();
    }

    @Test
    public void aPlayedOnlineSongIsKeptInTheDownloadFolder() throws Exception {
        playStreaming(online(1002));
        server.getAudioHandler().release();
        waitForTheTasksOf(1002);
        assertTrue(failures.isEmpty());
        assertArrayEquals(serverBytes(1002, 128), java.nio.file.Files.readAllBytes(saved().toPath()));
        assertFalse(new File(DownCacheMgr.getCacheDir(), "1002.128.mp3.song").exists());
    }

    @Test
    public void aDownloadOfTheSongNowPlayingInItsQualityAndThePlayBothEndWithTheFile() throws Exception {
        Music song = online(1002);
        final File temp = playStreaming(song);
        // as the download dialog asks for it: 高品, the play's 128 kbps; it resumes the play's temp file
        assertEquals(0, ModMgr.getDownloadMgr().addTask(song, DownloadProxy.Quality.Q_HIGH, true));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return temp.length() == 2 * StubHandler.HOLD_BLOCK;
            }
        });
        server.getAudioHandler().release();
        waitForTheTasksOf(1002);
        assertTrue(failures.toString(), failures.isEmpty());
        for (cn.zenrevik.base.bean.DownloadTask task : ModMgr.getDownloadMgr().getAllTasks()) {
            assertFalse(task.music.isSameMusic(song));
        }
        assertTrue(ModMgr.getListMgr().getList("download.finish").contains(song));
        assertArrayEquals(serverBytes(1002, 128), java.nio.file.Files.readAllBytes(saved().toPath()));
    }

    @Test
    public void deletingTheDownloadOfTheSongNowPlayingLeavesThePlayItsFile() throws Exception {
        Music song = online(1002);
        final File temp = playStreaming(song);
        ModMgr.getDownloadMgr().addTask(song, DownloadProxy.Quality.Q_HIGH, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return temp.length() == 2 * StubHandler.HOLD_BLOCK;
            }
        });
        // the download list's delete
        ModMgr.getDownloadMgr().deleteTask(ModMgr.getDownloadMgr().getAllTasks().get(0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return tasksOf(1002) == 1;
            }
        });
        server.getAudioHandler().release();
        waitForTheTasksOf(1002);
        assertTrue(failures.toString(), failures.isEmpty());
        assertTrue(ModMgr.getDownloadMgr().getAllTasks().isEmpty());
        assertFalse(ModMgr.getListMgr().getList("download.finish").contains(song));
        assertArrayEquals(serverBytes(1002, 128), java.nio.file.Files.readAllBytes(saved().toPath()));
    }

    @Test
    public void aFullDownloadFolderTurnsTheSettingOffAndTheSongGoesToTheCache() throws Exception {
        limitDownloads(1);
        new File(DirUtils.getDirectory(2)).mkdirs();
        RandomAccessFile full = new RandomAccessFile(DirUtils.getDirectory(2) + "other.mp3", "rw");
        full.setLength(1024 * 1024);
        full.close();
        playStreaming(online(1002));
        server.getAudioHandler().release();
        waitForTheTasksOf(1002);
        assertTrue(failures.isEmpty());
        assertTrue(new File(DownCacheMgr.getCacheDir(), "1002.128.mp3.song").exists());
        assertFalse(saved().exists());
        assertFalse(ConfMgr.getBooleanValue("", "download_when_play_setting_enable", true));
    }

    // ---- helpers ----

    /** The limit as the config file (kuwoconf.json) gives it. */
    @SuppressWarnings("unchecked")
    private static void limitDownloads(int mb) throws Exception {
        Field values = KwSettingMgr.getInstance().getClass().getDeclaredField("settingValues");
        values.setAccessible(true);
        ((Map<String, Integer>) values.get(KwSettingMgr.getInstance())).put("isLimitDownload", mb);
    }

    private Music online(long rid) {
        Catalog.Row row = server.getCatalog().find("songs", "rid", String.valueOf(rid));
        Music m = new Music();
        m.rid = rid;
        m.name = row.get("name");
        m.artist = "artist " + row.get("artistid");
        m.duration = row.getInt("duration");
        return m;
    }

    private static File saved() {
        return new File(DirUtils.getDirectory(2), "蝉鸣午后-artist 1.mp3");
    }

    /**
     * Plays the song alone (the default mode, 2, wraps to it) while the server holds its file: once
     * it plays, its temp file (returned) has the first block and its own task is its only task.
     */
    private File playStreaming(Music song) throws Exception {
        server.getAudioHandler().hold(song.rid);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + server.getHostPort() + "/audio/"
                + song.rid + ".128.mp3"), new ShadowMediaPlayer.MediaInfo(song.duration * 1000, 0));
        PlayMusicHelper.playMusiclist(PlayTestHelp.listOf(Arrays.asList(song)), 0);
        final File temp = new File(DownCacheMgr.getCacheDir(), song.rid + ".128.std.mp3.dat");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ModMgr.getPlayControl().getStatus() == Status.PLAYING
                        && temp.length() == StubHandler.HOLD_BLOCK;
            }
        });
        PlayTestHelp.settle();
        assertEquals(1, tasksOf(song.rid));
        return temp;
    }

    /** The service's download tasks of the song (play, prefetch, download) now. */
    @SuppressWarnings("unchecked")
    private static int tasksOf(long rid) throws Exception {
        Field field = DownloadProxy.class.getDeclaredField("tasks");
        field.setAccessible(true);
        Map<Integer, DownloadTask> tasks = (Map<Integer, DownloadTask>) field.get(MainService.getDownloadProxy());
        int count = 0;
        synchronized (tasks) {
            for (DownloadTask task : tasks.values()) {
                count += task.music != null && task.music.rid == rid ? 1 : 0;
            }
        }
        return count;
    }

    /** Waits until the song's tasks have ended and their reports are in. */
    private static void waitForTheTasksOf(final long rid) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return tasksOf(rid) == 0;
            }
        });
        // a task reports right after it leaves the service
        Thread.sleep(20);
        PlayTestHelp.settle();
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

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        PlayTestHelp.settleUntil(cond);
        assertTrue("timed out", cond.call());
    }
}
