package cn.zenrevik.kwmusiccap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.config.basic.PrefsUtils;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.base.util.SettingsUtils;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.push.PushManager;
import cn.zenrevik.stubserver.PushStubServer;
import cn.zenrevik.ui.fragment.KwFragmentController;
import cn.zenrevik.ui.fragment.OnlineRootFragment;

/**
 * The start jobs, each from WelcomeActivity as the launcher opens it (StartHost does the host's
 * part): the library page from the replacement server, the exit dialog, a play refused behind the
 * licence check, the exit log that an unclean exit left missing, and a pushed song list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AppStartTest {
    private final StartHost host = new StartHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startShowsTheLibraryFromTheServer() throws Exception {
        host.prepare(true);
        MainActivity main = host.start();
        OnlineRootFragment page = host.runUntilLibraryShown();
        assertTrue(host.welcome.get().isDestroyed());
        assertTrue(MainActivity.getInstance() == main);
        // the sections come from the replacement server's catalogue
        assertTrue(StartHost.findRecycler(page.getView()).getAdapter().getItemCount() > 0);
        // the start log went to the log server
        host.runUntil(logged("ACT:APP_START", 0));
    }

    @Test
    public void backOnTheFirstPageAsksToLeave() throws Exception {
        host.prepare(true);
        MainActivity main = host.start();
        host.runUntilFirstPage();

        pressBack(main);
        clickLatestDialog(R.id.dialog_button_right);      // "进入后台"
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        Music song = new Music();
        song.rid = 424242;
        song.name = "exit keeps me";
        ModMgr.getListMgr().insertMusic2("我喜欢听", song);
        pressBack(main);
        clickLatestDialog(R.id.dialog_button_left);       // "退出乐听"
        host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowProcess.wasKilled(Process.myPid());
            }
        });
        assertTrue(main.isFinishing());
        assertTrue(ServiceLogUtils.isNormalExit());
        assertTrue(logged("ACT:APP_EXIT", 0).call());
        Cursor c = DataBaseManager.getInstance().getDatabase().rawQuery(
                "SELECT COUNT(*) FROM kwhd_music WHERE rid = ?", new String[]{"424242"});
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void aPlayBehindTheRefusedLicenceCheckIsRefused() throws Exception {
        host.prepare(true);
        host.start();
        // the licence check the start sent has answered: its stand-in refuses
        host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return SettingsUtils.getStringSettings("hascopyright") != null;
            }
        });
        assertFalse(App.isOpenCopyRight());
        int toasts = ShadowToast.shownToastCount();
        // a file that isn't there: the player would report it, but the play is refused before it
        Music song = new Music();
        song.name = "gone";
        song.filePath = new File(App.getInstance().getFilesDir(), "gone.mp3").getPath();
        assertFalse(ModMgr.getPlayControl().play(Collections.singletonList(song), 0, PlayMusicHelper.INSERT_TYPE_CLEAR));
        for (int i = 0; i < 20; i++) {
            host.step();
        }
        // PlayProxy answers NOCOPYRIGHT, which the play control reports to no observer: no toast
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(ModMgr.getPlayControl().getNowPlayingMusic());
    }

    @Test
    public void afterAnUncleanExitTheNextStartSendsTheMissingExitLog() throws Exception {
        host.prepare(true);
        host.start();
        // the run ends in a crash: the app's handler records it, nobody exits cleanly
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof cn.zenrevik.base.util.KwExceptionHandler);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash for the test"));
        assertFalse(ServiceLogUtils.isNormalExit());
        final int before = host.server.getUsageLogHandler().received().size();

        host.newProcess();
        host.start();
        host.runUntil(logged("ACT:APP_EXIT", before));
        host.runUntil(logged("TYPE:CRASH", before));
        String exit = find("ACT:APP_EXIT", before);
        // the run time of the crashed run: from its start to the crash
        assertFalse(exit, exit.endsWith("|RUNTIME:0"));
    }

    @Test
    public void aPushedSongListOpensFromItsNotificationWithItsSongs() throws Exception {
        host.prepare(true);
        PushStubServer push = PushStubServer.start(host.server.getPort());
        try {
            // the user's quiet hours: messages may show all day
            PrefsUtils.setString(App.getInstance(), "push_msg_start_time", "00:00");
            PrefsUtils.setString(App.getInstance(), "push_msg_end_time ", "23:59");
            // an install in the tenth whose push clicks are reported (its id's bucket is 0)
            ConfMgr.setStringValue("appconfig", "device_id", "867300000000019", false);
            host.start();
            host.runUntilFirstPage();
            SimpleDateFormat china = new SimpleDateFormat("yyyyMMddHHmmss");
            china.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            long now = System.currentTimeMillis();
            // the song list 202 of the replacement's catalogue (7 songs)
            push.send(88, "{\"id\":88,\"type\":1,\"title\":\"夜间驾驶\",\"text\":\"今晚听什么\",\"url\":\"202\",\"p\":1,"
                    + "\"t\":\"" + china.format(new Date(now - 3600000)) + "\",\"e\":\"" + china.format(new Date(now + 3600000)) + "\"}");
            PushManager.getServiceUtils().getHandler().sendEmptyMessage(3); // the poll timer's message
            final NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            host.runUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(nm).getNotification(67337) != null;
                }
            });
            shadowOf(nm).getNotification(67337).contentIntent.send();
            host.runUntil(new Callable<Boolean>() {
                public Boolean call() {
                    KwFragmentController pages = KwFragmentController.getInstance();
                    RecyclerView songs = pages.getTopFragment().getView() == null ? null
                            : (RecyclerView) pages.getTopFragment().getView().findViewById(R.id.rv_content);
                    return "songlist夜间驾驶".equals(pages.getTopTag()) && songs != null
                            && songs.getAdapter() != null && songs.getAdapter().getItemCount() == 7;
                }
            });
            host.runUntil(new Callable<Boolean>() {
                public Boolean call() {
                    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushTrace")) {
                        if (item.msg.contains("PUSHID:88|LTYPE:click")) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        } finally {
            push.stop();
        }
    }

    private static void pressBack(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void clickLatestDialog(int id) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        host.step();
    }

    private Callable<Boolean> logged(final String part, final int from) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return find(part, from) != null;
            }
        };
    }

    /** The first service log line with part among those the log server got after the first from. */
    private String find(String part, int from) {
        List<String> lines = host.server.getUsageLogHandler().received();
        for (String line : lines.subList(from, lines.size())) {
            if (line.contains(part)) {
                return line;
            }
        }
        return null;
    }
}
