package cn.zenrevik.mod.list;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.core.modulemgr.ModMgr;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Shared steps of the list tests: open the database and the list manager as the app does, wait on the main looper. */
final class ListTestSupport {
    private ListTestSupport() {
    }

    /** Runs the main looper until cond holds (the list code loads and syncs on pool threads). */
    static void waitFor(Callable<Boolean> cond) throws Exception {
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

    /** As WelcomeActivity and ModMgr.init do: the database first, then the list manager; waits for its first load. */
    static IListMgr startLists() throws Exception {
        DataBaseManager.init(RuntimeEnvironment.getApplication());
        final IListMgr mgr = ModMgr.getListMgr();
        waitFor(mgr::isReady);
        return mgr;
    }

    static Music song(long rid, String name) {
        Music m = new Music();
        m.rid = rid;
        m.name = name;
        m.artist = "artist " + rid;
        return m;
    }
}
