package cn.zenrevik.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.bean.NetResource;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.stubserver.StubServer;
import cn.zenrevik.ui.UiTestSupport;

/**
 * The quality list of a song, fetched from the replacement server while the main screen is up
 * (the pages that ask for it run over it; the server comes after the start, so the start pages
 * stay empty).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicQualityUtilsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        UiTestSupport.startMain();
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theQualityListOfASongIsFetchedAndRead() throws Exception {
        Music song = new Music();
        song.rid = 1003;
        final int[] result = new int[2];
        new MusicQualityUtils().fetchMusicQuality(song, new MusicQualityUtils.CheckMusicQualityListener() {
            @Override
            public void onSuccess() {
                result[0]++;
            }

            @Override
            public void onFailed() {
                result[1]++;
            }
        });
        UiTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] + result[1] > 0;
            }
        });
        assertEquals(1, result[0]);
        assertEquals(4, song.getResources().size());
        NetResource high = song.getResource(MusicQuality.HIGHQUALITY);
        assertEquals(128, high.bitrate);
        assertEquals(NetResource.Format.MP3, high.format);
        assertTrue(high.size > 0);
        assertEquals(NetResource.Format.FLAC, song.getResource(MusicQuality.LOSSLESS).format);
        assertEquals(48, song.getResource(MusicQuality.FLUENT).bitrate);

        // a song the server has no files for: the list is empty, the fetch fails
        Music unknown = new Music();
        unknown.rid = 999999;
        new MusicQualityUtils().fetchMusicQuality(unknown, new MusicQualityUtils.CheckMusicQualityListener() {
            @Override
            public void onSuccess() {
                result[0]++;
            }

            @Override
            public void onFailed() {
                result[1]++;
            }
        });
        UiTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[1] > 0;
            }
        });
        assertFalse(unknown.getResources().size() > 0);
    }
}
