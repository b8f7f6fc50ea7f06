package cn.zenrevik.service.downloader.strategies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.mod.settings.KwSettingMgr;
import cn.zenrevik.service.downloader.DownCacheMgr;
import cn.zenrevik.stubserver.AudioFiles;
import cn.zenrevik.stubserver.Catalog;
import cn.zenrevik.stubserver.StubServer;
import cn.zenrevik.testsupport.HostMedia;
import cn.zenrevik.testsupport.PlayTestHelp;

/**
 * Save while listening (the setting "download_when_play_setting_enable"): an online song played
 * through the play control is kept in the download folder, unless the folder has reached the
 * configured limit (isLimitDownload, MB), which turns the setting off.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveWhileListeningTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        KwFileUtils.deleteFile(DownCacheMgr.getCacheDir());
        KwFileUtils.deleteFile(DirUtils.getDirectory(2));
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        ConfMgr.setBooleanValue("", "download_when_play_setting_enable", true, false);
        HostMedia.install();
        PlayTestHelp.startPlaying();
    }

    @After
    public void tearDown() throws Exception {
        limitDownloads(0);
        PlayTestHelp.stopPlaying();
        server.stop();
    }

    @Test
    public void aPlayedOnlineSongIsKeptInTheDownloadFolder() throws Exception {
        play(online(1002));
        final File saved = new File(DirUtils.getDirectory(2), "蝉鸣午后-artist 1.mp3");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return saved.exists();
            }
        });
        assertArrayEquals(serverBytes(1002, 128), java.nio.file.Files.readAllBytes(saved.toPath()));
        assertFalse(new File(DownCacheMgr.getCacheDir(), "1002.128.mp3.song").exists());
    }

    @Test
    public void aFullDownloadFolderTurnsTheSettingOffAndTheSongGoesToTheCache() throws Exception {
        limitDownloads(1);
        new File(DirUtils.getDirectory(2)).mkdirs();
        RandomAccessFile full = new RandomAccessFile(DirUtils.getDirectory(2) + "other.mp3", "rw");
        full.setLength(1024 * 1024);
        full.close();
        play(online(1002));
        final File cached = new File(DownCacheMgr.getCacheDir(), "1002.128.mp3.song");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cached.exists();
            }
        });
        assertFalse(new File(DirUtils.getDirectory(2), "蝉鸣午后-artist 1.mp3").exists());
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

    private static void play(Music song) {
        PlayMusicHelper.playMusiclist(PlayTestHelp.listOf(Arrays.asList(song)), 0);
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
