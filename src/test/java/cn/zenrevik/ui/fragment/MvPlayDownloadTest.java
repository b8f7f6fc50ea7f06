package cn.zenrevik.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.MvPlInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.stubserver.MvFiles;
import cn.zenrevik.stubserver.StubServer;
import cn.zenrevik.testsupport.PlayTestHelp;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.UiTestSupport;

/**
 * MVs as the app shows them: an MV list of the online library (OnlineMVFragment) opens the MV page
 * (MvFragment), whose video plays the URL the replacement server gives for the MV, or the MV's file
 * once it is downloaded (the page's download button, the MV download module, the MV tab of the
 * download manager).
 */
@RunWith(RobolectricTestRunner.class)
public class MvPlayDownloadTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkStateUtil.init();
        UiTestSupport.startMain();
        PlayTestHelp.startPlaying();
        // the modules outlive a test (static): what an earlier test left goes
        for (Object task : new ArrayList<Object>(ModMgr.getMVDownloadMgr().getDownloadTasks())) {
            ModMgr.getMVDownloadMgr().deleteTask((DownloadTask) task);
        }
        for (Music mv : ModMgr.getMVDownloadMgr().getCachedList().toList()) {
            ModMgr.getMVDownloadMgr().removeCachedMv(mv, mv.mvQuality);
        }
    }

    @After
    public void tearDown() {
        UiTestSupport.closeMain();
        PlayTestHelp.stopPlaying();
        server.stop();
    }

    @Test
    public void anMvOfTheListPlaysFromTheServer() throws Exception {
        openMvList(401, 8);
        tapRow(R.id.rv_content, 0);
        assertEquals(ShadowVideoView.START, playing("http://" + server.getHostPort() + "/mv/1001_MP4.mp4").getCurrentVideoState());
        // an MV offered in low quality only plays that one
        KwFragmentController.getInstance().back();
        tapRow(R.id.rv_content, 2);
        playing("http://" + server.getHostPort() + "/mv/1013_MP4L.mp4");
    }

    @Test
    public void aDownloadedMvIsListedAndPlaysFromItsFile() throws Exception {
        openMvList(402, 5);
        tapRow(R.id.rv_content, 0);
        playing("http://" + server.getHostPort() + "/mv/1001_MP4.mp4");
        KwFragmentController.getInstance().getTopFragment().getView().findViewById(R.id.iv_download_state).performClick();
        final Music mv = ((MvFragment) KwFragmentController.getInstance().getTopFragment()).currentMusic;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ModMgr.getMVDownloadMgr().isMvDownloaded(mv, "MP4");
            }
        });
        File file = new File(DirUtils.getDirectory(21), "1001_MP4.mp4");
        assertArrayEquals(MvFiles.bytes(server.getCatalog(), server.getCatalog().find("mvs", "rid", "1001"), "MP4"),
                java.nio.file.Files.readAllBytes(file.toPath()));
        assertEquals(-2, ModMgr.getMVDownloadMgr().addDownload(mv, "MP4", 1, null));

        // the MV tab of the download manager lists it; a tap plays the file
        KwFragmentController.getInstance().back();
        UiTestSupport.idle();
        JumpUtils.jump(JumpUtils.PAGE_DOWNLOAD_MANAGE);
        UiTestSupport.idle();
        Fragment mvTab = KwFragmentController.getInstance().getTopFragment().getChildFragmentManager().getFragments().get(1);
        RecyclerView downloads = (RecyclerView) mvTab.getView().findViewById(R.id.rv_content);
        assertEquals(1, downloads.getAdapter().getItemCount());
        assertEquals("下载完成", ((TextView) PlayTestHelp.row(downloads, 0).findViewById(R.id.tv_state)).getText().toString());
        UiTestSupport.clickRow(downloads, 0);
        playing("file://" + file.getPath());
    }

    // ---- helpers ----

    /** An MV list of the library, as its tile opens it; waits for its rows. */
    private static void openMvList(int id, final int count) throws Exception {
        MvPlInfo list = new MvPlInfo();
        list.setId(id);
        list.setName("mvlist" + id);
        list.setMvPlDigest("7");
        JumpUtils.jump(list, SourceType.YUEKU, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView rows = rows(R.id.rv_content);
                return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() == count;
            }
        });
    }

    private static RecyclerView rows(int id) {
        Fragment top = KwFragmentController.getInstance().getTopFragment();
        return top == null || top.getView() == null ? null : (RecyclerView) top.getView().findViewById(id);
    }

    private static void tapRow(int listId, int position) throws Exception {
        UiTestSupport.idle();
        UiTestSupport.clickRow(rows(listId), position);
    }

    /** The MV page's video once it plays uri (the URL comes from a network thread). */
    private static ShadowVideoView playing(final String uri) throws Exception {
        PlayTestHelp.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment top = KwFragmentController.getInstance().getTopFragment();
                return top instanceof MvFragment && ((MvFragment) top).videoView != null
                        && uri.equals(shadowOf(((MvFragment) top).videoView).getVideoURIString());
            }
        });
        Fragment top = KwFragmentController.getInstance().getTopFragment();
        assertTrue("not the MV page: " + top, top instanceof MvFragment);
        ShadowVideoView video = shadowOf(((MvFragment) top).videoView);
        assertEquals(uri, video.getVideoURIString());
        return video;
    }

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        PlayTestHelp.settleUntil(cond);
        UiTestSupport.idle();
        assertTrue("timed out", cond.call());
    }
}
