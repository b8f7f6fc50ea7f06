package cn.zenrevik.mod.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.MusicListUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IDownloadMgrObserver;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.mod.vipnew.MusicChargeTest;
import cn.zenrevik.mod.vipnew.MusicChargeUtils;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.stubserver.AudioFiles;
import cn.zenrevik.stubserver.Catalog;
import cn.zenrevik.stubserver.StubServer;
import cn.zenrevik.testsupport.PlayTestHelp;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.UiTestSupport;
import cn.zenrevik.ui.dialog.DownloadDialog;
import cn.zenrevik.ui.fragment.KwFragmentController;
import cn.zenrevik.ui.fragment.MusicDownloadingFragment;

/**
 * Song downloads as the app makes them: the song's download button (MusicListUtils.downloadMusic)
 * fetches its qualities, the download dialog takes the choice, the download module runs the task
 * through the service, and the download manager page (Mine's 下载管理) shows it; the replacement
 * server serves the files.
 */
@RunWith(RobolectricTestRunner.class)
public class SongDownloadTest {
    private StubServer server;
    private MainActivity activity;
    private RecyclerView page;
    /** What the downloading page's first row showed at each report of the module. */
    private final List<String> shown = new ArrayList<String>();

    private final IDownloadMgrObserver recorder = new IDownloadMgrObserver() {
        public void IDownloadObserver_OnStateChanged(DownloadTask task) {
            record();
        }

        public void IDownloadObserver_OnProgressChanged(DownloadTask task) {
            record();
        }

        public void IDownloadObserver_OnListChanged(int type) {
        }

        private void record() {
            if (page.getAdapter().getItemCount() > 0) {
                shown.add(((TextView) PlayTestHelp.row(page, 0).findViewById(R.id.tv_state)).getText().toString());
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkStateUtil.init();
        activity = UiTestSupport.startMain();
        PlayTestHelp.startPlaying();
        // the modules outlive a test (static): what an earlier test left goes
        for (DownloadTask task : new ArrayList<DownloadTask>(ModMgr.getDownloadMgr().getAllTasks())) {
            ModMgr.getDownloadMgr().deleteTask(task);
        }
        ModMgr.getListMgr().clearList("download.finish");
        JumpUtils.jump(JumpUtils.PAGE_DOWNLOAD_MANAGE);
        UiTestSupport.idle();
        Fragment songs = KwFragmentController.getInstance().getTopFragment().getChildFragmentManager().getFragments().get(0);
        assertTrue(songs instanceof MusicDownloadingFragment);
        page = (RecyclerView) songs.getView().findViewById(R.id.rv_content);
        // after the page's own observer, so that the page has taken each report
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_DOWNLOAD, recorder);
    }

    @After
    public void tearDown() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_DOWNLOAD, recorder);
        UiTestSupport.closeMain();
        PlayTestHelp.stopPlaying();
        server.stop();
    }

    @Test
    public void aSongDownloadsInTheChosenQualityIntoTheFolderAndTheFinishedList() throws Exception {
        final Music song = online(1001);
        MusicListUtils.downloadMusic(activity, song);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof DownloadDialog;
            }
        });
        // rows: perfect (320), high (128, checked), fluent (48): the user picks fluent
        RecyclerView qualities = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list_recyclerview);
        UiTestSupport.clickRow(qualities, 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return finished().contains(song);
            }
        });
        Music done = finished().get(finished().indexOf(song));
        assertEquals(new File(DirUtils.getDirectory(2), "夏日来信-artist 1.mp3").getPath(), done.filePath);
        assertArrayEquals(serverBytes(1001, 48), readAll(done.filePath));
        assertTrue(ModMgr.getDownloadMgr().getAllTasks().isEmpty());
        assertTrue(shown.toString(), shown.size() > 2 && shown.get(shown.size() / 2).matches("\\d+\\.\\d\\d%"));
        // the page now lists it among the finished songs
        assertEquals("夏日来信", ((TextView) PlayTestHelp.row(page, 0).findViewById(R.id.tv_song_name)).getText().toString());
        // asked again: it is there already
        assertEquals(-2, ModMgr.getDownloadMgr().addTask(song, DownloadProxy.Quality.Q_LOW, true));
    }

    @Test
    public void aChargedSongOfASongListShowsItsPayPromptAndAFreeOneDownloads() throws Exception {
        MusicChargeUtils.init(true); // as WelcomeActivity does
        SongListInfo starry = new SongListInfo();
        starry.setId(212);
        starry.setName("星空下");
        JumpUtils.jump(starry, SourceType.YUEKU, 0);
        UiTestSupport.idle();
        final View view = KwFragmentController.getInstance().getTopFragment().getView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView rows = (RecyclerView) view.findViewById(R.id.rv_content);
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4;
            }
        });
        final RecyclerView songs = (RecyclerView) view.findViewById(R.id.rv_content);

        // rows: 月光笔记, 银河电台 (charged), 流星雨, 晚晴
        downloadRow(songs, 1);
        String prompt = MusicChargeTest.dialogText();
        assertTrue(prompt, prompt.contains(activity.getString(R.string.pay_no_auth)) && prompt.contains("确定|") && prompt.contains("已购买，登录|"));
        assertTrue(ModMgr.getDownloadMgr().getAllTasks().isEmpty());

        downloadRow(songs, 2);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return finished().size() == 1 && "流星雨".equals(finished().get(0).name);
            }
        });
        assertTrue(new File(finished().get(0).filePath).isFile());
    }

    /** Taps the row's 下载 control, then the download dialog's second quality (high; perfect is for VIPs). */
    private void downloadRow(RecyclerView songs, int row) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        PlayTestHelp.row(songs, row).findViewById(R.id.tv_downloadstate).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof DownloadDialog;
            }
        });
        UiTestSupport.clickRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list_recyclerview), 1);
    }

    @Test
    public void aTapPausesAndResumesADownloadAndDeleteDropsIt() throws Exception {
        final Music song = online(1003);
        assertEquals(0, ModMgr.getDownloadMgr().addTask(song, DownloadProxy.Quality.Q_HIGH, true));
        assertEquals(-1, ModMgr.getDownloadMgr().addTask(song, DownloadProxy.Quality.Q_HIGH, true));
        final DownloadTask task = ModMgr.getDownloadMgr().getAllTasks().get(0);
        // the page takes the module's first reports (they come before any of the service's)
        while (page.getAdapter().getItemCount() == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(DownloadState.Downloading, task.state);
        UiTestSupport.clickRow(page, 0);
        assertEquals(DownloadState.Paused, task.state);
        assertEquals("暂停", state(0));
        UiTestSupport.clickRow(page, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return finished().contains(song);
            }
        });
        assertEquals(DownloadState.Finished, task.state);
        assertArrayEquals(serverBytes(1003, 128), readAll(task.music.filePath));

        // a second song, paused, then deleted with its row's delete button
        ModMgr.getDownloadMgr().addTask(online(1002), DownloadProxy.Quality.Q_HIGH, false);
        UiTestSupport.idle();
        PlayTestHelp.row(page, 0).findViewById(R.id.iv_delete).performClick();
        UiTestSupport.idle();
        assertTrue(ModMgr.getDownloadMgr().getAllTasks().isEmpty());
        assertEquals(0, ModMgr.getListMgr().getList("download.unfinish").size());
        assertEquals(1, finished().size());
    }

    @Test
    public void aSongTheServerHasNoFileForFailsAndTheTasksComeBackPausedAtTheNextStart() throws Exception {
        Music unknown = online(1001);
        unknown.rid = 999999;
        ModMgr.getDownloadMgr().addTask(unknown, DownloadProxy.Quality.Q_HIGH, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "下载失败".equals(state(0));
            }
        });
        assertEquals(DownloadState.Failed, ModMgr.getDownloadMgr().getAllTasks().get(0).state);

        DownloadMgrImpl next = new DownloadMgrImpl();
        next.init();
        assertEquals(1, next.getAllTasks().size());
        assertEquals(999999, next.getAllTasks().get(0).music.rid);
        assertEquals(DownloadState.Paused, next.getAllTasks().get(0).state);
        assertFalse(next.getAllTasks().get(0) == ModMgr.getDownloadMgr().getAllTasks().get(0));
    }

    // ---- helpers ----

    private String state(int row) {
        return ((TextView) PlayTestHelp.row(page, row).findViewById(R.id.tv_state)).getText().toString();
    }

    private static MusicList finished() {
        return ModMgr.getListMgr().getList("download.finish");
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

    private byte[] serverBytes(long rid, int bitrate) {
        Catalog.Row row = server.getCatalog().find("songs", "rid", String.valueOf(rid));
        for (AudioFiles.Resource r : AudioFiles.resources(row)) {
            if (r.bitrate == bitrate) {
                return AudioFiles.bytes(row, r);
            }
        }
        throw new AssertionError("no file");
    }

    private static byte[] readAll(String path) throws Exception {
        return java.nio.file.Files.readAllBytes(new File(path).toPath());
    }

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        PlayTestHelp.settleUntil(cond);
        UiTestSupport.idle();
        assertTrue("timed out", cond.call());
    }
}
