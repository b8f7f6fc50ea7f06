package cn.zenrevik.mod.localmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.base.util.ScanMusicTag;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ILocalMgrObserver;
import cn.zenrevik.kwmusiccap.App;

/**
 * Local music through the module as ModMgr creates it: scan the storage, group, delete, open a file.
 * The modules are process-wide, so each test uses files of its own and checks them by path.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMgrImplTest {
    private File root;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        DataBaseManager.init(RuntimeEnvironment.getApplication());
        App.initModMgr(false);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ModMgr.getListMgr().isReady() && ModMgr.getLocalMgr().getLocalMusicList() != null
                        && !ModMgr.getLocalMgr().isScanning();
            }
        });
    }

    /** Writes an audio file of 64 KB and gives the media framework its tags, as a device would read them. */
    private File song(String relPath, String title, String artist, int seconds) throws IOException {
        File f = new File(root, relPath);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[64 * 1024]);
        out.close();
        String path = f.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(seconds * 1000L));
        return f;
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans and waits for the scan's OnFinished notice, which is posted after the songs go into local.all
     * (isScanning() turns false before that). Gives the songs of each notice received meanwhile.
     */
    private List<List> scanAndWait() throws Exception {
        final List<List> finished = new ArrayList<List>();
        ILocalMgrObserver observer = new ILocalMgrObserver() {
            public void ILocalMgrObserver_OnFinished(boolean stopped, int found, int failed, List musics) {
                finished.add(musics);
            }
        };
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LOCAL, observer);
        try {
            ModMgr.getLocalMgr().refreshLocalMusic();
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return !finished.isEmpty();
                }
            });
        } finally {
            MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LOCAL, observer);
        }
        return finished;
    }

    private static List<String> paths(Iterable<Music> list) {
        List<String> result = new ArrayList<String>();
        for (Music m : list) {
            result.add(m.filePath);
        }
        return result;
    }

    private static int count(List<String> all, String path) {
        return Collections.frequency(all, path);
    }

    private static MusicList byShowName(List lists, String showName) {
        for (Object o : lists) {
            if (showName.equals(((MusicList) o).getShowName())) {
                return (MusicList) o;
            }
        }
        return null;
    }

    @Test
    public void scanFillsLocalListAndGroups() throws Exception {
        File a = song("Scan/a.mp3", "Song A", "Singer One", 200);
        File b = song("Scan/b.MP3", "Song B", "Singer Two", 180);
        File c = song("Scan/pop/c.flac", "Song C", "Singer One", 240);
        File tooShort = song("Scan/short.mp3", "Short", "Singer One", 5);
        File text = song("Scan/notes.txt", "Notes", "Singer One", 200);
        File small = new File(root, "Scan/ring.mp3");
        new FileOutputStream(small).close();
        File ignored = song("DCIM/d.mp3", "Song D", "Singer Three", 200);

        List<List> finished = scanAndWait();

        List<String> all = paths(ModMgr.getListMgr().getList("local.all"));
        assertEquals(1, count(all, a.getAbsolutePath()));
        assertEquals(1, count(all, b.getAbsolutePath()));
        assertEquals(1, count(all, c.getAbsolutePath()));
        assertEquals(0, count(all, tooShort.getAbsolutePath()));
        assertEquals(0, count(all, text.getAbsolutePath()));
        assertEquals(0, count(all, small.getAbsolutePath()));
        assertEquals(0, count(all, ignored.getAbsolutePath()));
        assertEquals(1, finished.size());
        assertTrue(paths(finished.get(0)).contains(c.getAbsolutePath()));

        ILocalMgr local = ModMgr.getLocalMgr();
        List<String> singerOne = paths(byShowName(local.getAllMusicLists(), "Singer One"));
        assertTrue(singerOne.contains(a.getAbsolutePath()) && singerOne.contains(c.getAbsolutePath()));
        assertFalse(singerOne.contains(b.getAbsolutePath()));
        MusicList folder = local.getMusicListByType(a.getParent(), cn.zenrevik.base.bean.ListType.LIST_LOCAL_PATH);
        assertEquals(2, paths(folder).size());
        MusicList subFolder = local.getMusicListByType(c.getParent(), cn.zenrevik.base.bean.ListType.LIST_LOCAL_PATH);
        assertEquals("pop", subFolder.getShowName());
        List<String> disk = paths(byShowName(local.getScannedFolders(), "本地音乐"));
        assertTrue(disk.contains(a.getAbsolutePath()) && disk.contains(c.getAbsolutePath()));
    }

    @Test
    public void rescanAddsOnlyNewFiles() throws Exception {
        File first = song("Rescan/first.mp3", "First", "Singer", 200);
        scanAndWait();
        File second = song("Rescan/second.m4a", "Second", "Singer", 200);
        scanAndWait();

        List<String> all = paths(ModMgr.getListMgr().getList("local.all"));
        assertEquals(1, count(all, first.getAbsolutePath()));
        assertEquals(1, count(all, second.getAbsolutePath()));
    }

    @Test
    public void deleteMusicsRemovesSongsAndDeletesFilesWhenAsked() throws Exception {
        File gone = song("Delete/gone.mp3", "Gone", "Singer", 200);
        File kept = song("Delete/kept.mp3", "Kept", "Singer", 200);
        ILocalMgr local = ModMgr.getLocalMgr();
        local.addMusic(ScanMusicTag.scanMusicTag(gone.getAbsolutePath()));
        local.addMusic(ScanMusicTag.scanMusicTag(kept.getAbsolutePath()));
        MusicList all = local.getLocalMusicList();
        Music goneSong = all.get(all.indexOf(ScanMusicTag.scanMusicTag(gone.getAbsolutePath())));
        Music keptSong = all.get(all.indexOf(ScanMusicTag.scanMusicTag(kept.getAbsolutePath())));

        local.deleteMusics(all, Collections.singletonList(goneSong), true);
        local.deleteMusics(all, Collections.singletonList(keptSong), false);

        List<String> left = paths(ModMgr.getListMgr().getList("local.all"));
        assertFalse(left.contains(gone.getAbsolutePath()));
        assertFalse(left.contains(kept.getAbsolutePath()));
        assertFalse(gone.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void openedFileIsAddedAndPlayed() throws Exception {
        File opened = song("Download/opened.mp3", "Opened", "Singer", 200);
        cn.zenrevik.testsupport.PlayTestHelp.startPlaying();

        ModMgr.getLocalMgr().scanUri(Uri.parse(opened.getAbsolutePath()));

        assertTrue(paths(ModMgr.getListMgr().getList("local.all")).contains(opened.getAbsolutePath()));
        Music playing = ModMgr.getPlayControl().getCurrentMusic();
        assertNotNull(playing);
        assertEquals(opened.getAbsolutePath(), playing.filePath);
        assertEquals("local.all", ModMgr.getPlayControl().getNowPlayingList().getName());
    }
}
