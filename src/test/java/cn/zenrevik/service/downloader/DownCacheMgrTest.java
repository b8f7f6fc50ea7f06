package cn.zenrevik.service.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.service.DownloadProxy.Quality;

/**
 * Which file on disk serves a song in a quality: the play cache and the songs saved while
 * listening or downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DownCacheMgrTest {

    @Test
    public void aFileOnDiskServesItsQualityAndTheLowerOnesOnly() {
        // the play cache outlives a test (the strategies resolve its directory once)
        KwFileUtils.deleteFile(DownCacheMgr.getCacheDir());
        String cached = DownCacheMgr.getCacheDir() + "1001.128.mp3.song";
        KwFileUtils.fileWrite(cached, "data");
        assertEquals(cached, DownCacheMgr.getCachedFile(1001, Quality.Q_AUTO));
        assertEquals(cached, DownCacheMgr.getCachedFile(1001, Quality.Q_LOW));
        assertEquals(cached, DownCacheMgr.getCachedFile(1001, Quality.Q_HIGH));
        assertNull(DownCacheMgr.getCachedFile(1001, Quality.Q_PERFECT));
        // a partial download is no cached song
        KwFileUtils.fileWrite(DownCacheMgr.getCacheDir() + "1002.320.std.mp3.dat", "part");
        assertNull(DownCacheMgr.getCachedFile(1002, Quality.Q_AUTO));

        // a saved 320 kbps file (with its record) serves the perfect quality too
        String saved = DirUtils.getDirectory(2) + "Song-Artist.mp3";
        KwFileUtils.fileWrite(saved, "data");
        DownCacheMgr.addSongInfo(1001, 320, saved);
        assertEquals(saved, DownCacheMgr.getCachedFile(1001, Quality.Q_PERFECT));
        assertEquals(320, DownCacheMgr.getCachedBitrate(1001, saved));
        // a record whose file is gone serves nothing
        new File(saved).delete();
        assertNull(DownCacheMgr.getCachedFile(1001, Quality.Q_PERFECT));
    }
}
