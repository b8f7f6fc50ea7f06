package cn.zenrevik.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.base.util.SettingsUtils;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.stubserver.StubServer;
import cn.zenrevik.testsupport.PlayTestHelp;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.UiTestSupport;

/**
 * The now-playing page, opened as the app opens it, with a song of the replacement server's
 * catalogue playing: its cover goes into the page's cover view and its lyric lines under it.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingLyricsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the licence check ran within the day (its refusal, which stops every play, is CopyrightCheckerTest's)
        SettingsUtils.setStringSettings("last_check_copyright", new KwDate().toDateTimeString());
        UiTestSupport.startMain();
        PlayTestHelp.startPlaying();
    }

    @After
    public void tearDown() {
        UiTestSupport.closeMain();
        PlayTestHelp.stopPlaying();
        server.stop();
    }

    @Test
    public void thePageShowsTheCoverAndTheLyricLineOfThePlayingSong() throws Exception {
        PlayMusicHelper.playMusiclist(PlayTestHelp.listOf(Arrays.asList(PlayTestHelp.localSong("蝉鸣午后", "林夏"))), 0);
        PlayTestHelp.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ModMgr.getLyricsMgr().getStatus() == LyricsDefine.DownloadStatus.SUCCESS;
            }
        });

        JumpUtils.jump(6);
        UiTestSupport.idle();
        final NowPlayingNewFragment page = (NowPlayingNewFragment) KwFragmentController.getInstance().getTopFragment();
        // the first of the song's lines plays from 5 s to 52 s; the next one waits under it
        assertEquals("蝉鸣拉长了午后", ((TextView) page.getView().findViewById(R.id.play_lower)).getText().toString());
        assertEquals("树影摇晃在街口", ((TextView) page.getView().findViewById(R.id.play_lower1)).getText().toString());

        final ImageView cover = (ImageView) page.getView().findViewById(R.id.iv_cd);
        PlayTestHelp.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Request request = new DrawableImageViewTarget(cover).getRequest();
                return request != null && request.isComplete();
            }
        });
        assertTrue(new DrawableImageViewTarget(cover).getRequest().isComplete());
    }
}
