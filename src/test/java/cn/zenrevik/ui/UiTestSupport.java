package cn.zenrevik.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.base.util.MultiOperationUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.kwmusiccap.WelcomeActivity;
import cn.zenrevik.mod.settings.KwSettingMgr;
import cn.zenrevik.mod.skin.SkinMgr;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Steps the page tests share: start the main screen the way the launch screen leaves it, run the
 * main looper, tap rows and dialog buttons.
 */
public final class UiTestSupport {
    private static ActivityController<MainActivity> main;

    private UiTestSupport() {
    }

    /**
     * Does what WelcomeActivity does before it opens the main screen (App.appOnCreate, then its
     * init: settings, database, skins, the modules), waits for the lists to load, then starts
     * MainActivity, which shows its first page through KwFragmentController.
     */
    public static MainActivity startMain() throws Exception {
        App app = App.getInstance();
        app.appOnCreate(null, new App.AppInitCallback() {
            @Override
            public void onSuccess() {
            }
        });
        KwSettingMgr.getInstance().load();
        DataBaseManager.init(app);
        SkinMgr.getInstance().init(app);
        App.initModMgr(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ModMgr.getListMgr().isReady();
            }
        });
        WelcomeActivity.initFinished = true;
        forgetLastTaps();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main.get();
    }

    /**
     * Closes the main screen started by startMain, so that its pages leave the message bus (which
     * lives for the whole run) before the next test.
     */
    public static void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
            idle();
        }
    }

    /**
     * The tap throttle keeps the time of the last tap for the whole run, while each test starts its
     * clock anew; a tap of an earlier test would block this test's first jumps.
     */
    private static void forgetLastTaps() throws Exception {
        Field lastTimes = MultiOperationUtil.class.getDeclaredField("lastTimes");
        lastTimes.setAccessible(true);
        ((Map) lastTimes.get(null)).clear();
    }

    /**
     * Runs what is queued on the main looper; page jumps are throttled to one per 500 ms, so the
     * clock moves on past that.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Runs the main looper until cond holds (work on pool threads posts back to it). */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }

    /** Taps the row at position, laying the list out first so the row exists. */
    public static void clickRow(RecyclerView list, int position) {
        layout(list);
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        holder.itemView.performClick();
        idle();
    }

    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1280, 720);
    }

    /** Taps the view of this id in the dialog shown last. */
    public static void clickInLatestDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View button = dialog.findViewById(id);
        assertNotNull("no view " + id + " in the dialog", button);
        button.performClick();
        idle();
    }

    public static Music song(long rid, String name) {
        Music m = new Music();
        m.rid = rid;
        m.name = name;
        m.artist = "artist " + rid;
        return m;
    }
}
