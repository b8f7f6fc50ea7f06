package cn.zenrevik.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.base.util.SettingsUtils;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.stubserver.StubServer;
import cn.zenrevik.testsupport.PlayTestHelp;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.UiTestSupport;

/**
 * The now-playing page, opened as the app opens it, after a song of the replacement server's
 * catalogue was asked to play with the licence check in force.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingLyricsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UiTestSupport.startMain();
        PlayTestHelp.startPlaying();
        // the licence check App.appOnCreate sent has answered (its stand-in refuses)
        PlayTestHelp.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SettingsUtils.getStringSettings("hascopyright") != null;
            }
        });
        assertFalse(App.isOpenCopyRight());
    }

    @After
    public void tearDown() {
        UiTestSupport.closeMain();
        PlayTestHelp.stopPlaying();
        server.stop();
    }

    /**
     * The lyrics and cover load for a song the play control has started (IPlayControlObserver_Play);
     * behind the refused licence check the play is refused (NOCOPYRIGHT), no song becomes current,
     * and the page has no lyrics or cover to show.
     */
    @Test
    public void behindTheRefusedLicenceCheckNoSongPlaysAndThePageShowsNoLyrics() throws Exception {
        PlayMusicHelper.playMusiclist(PlayTestHelp.listOf(Arrays.asList(PlayTestHelp.localSong("蝉鸣午后", "林夏"))), 0);
        PlayTestHelp.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ModMgr.getPlayControl().getNowPlayingList() != null;
            }
        });
        PlayTestHelp.settle();
        assertNull(ModMgr.getPlayControl().getNowPlayingMusic());
        assertNotEquals(PlayProxy.Status.PLAYING, ModMgr.getPlayControl().getStatus());
        assertEquals(LyricsDefine.DownloadStatus.NONE, ModMgr.getLyricsMgr().getStatus());

        JumpUtils.jump(6);
        UiTestSupport.idle();
        final NowPlayingNewFragment page = (NowPlayingNewFragment) KwFragmentController.getInstance().getTopFragment();
        assertEquals("", ((TextView) page.getView().findViewById(R.id.play_lower)).getText().toString());
        // the page's cover is the lyrics module's: there is none, so it shows its placeholder
        assertNull(ModMgr.getLyricsMgr().getCoverBitmap());
    }
}
