package cn.zenrevik.mod.vipnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.kwmusiccap.WelcomeActivity;
import cn.zenrevik.mod.userinfo.UserInfoHelper;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The VIP state from the billing stand-in (unpaid) and the play checks that rest on it. */
@RunWith(RobolectricTestRunner.class)
public class MusicChargeTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        ModMgr.getUserInfoMgr().setUserInfo(new UserInfo());
        // what WelcomeActivity does before it opens MainActivity
        App.getInstance().appOnCreate(Robolectric.buildActivity(Activity.class).get(), () -> { });
        MusicChargeUtils.init(true);
        WelcomeActivity.initFinished = true;
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out; dialog: " + dialogText(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static List<Music> song(long rid, int pay) {
        Music m = new Music();
        m.rid = rid;
        m.name = "song" + rid;
        m.pay = pay;
        List<Music> list = new ArrayList<Music>();
        list.add(m);
        return list;
    }

    @Test
    public void aLoggedInUserIsNoVipForTheBillingServer() throws Exception {
        final boolean[] fresh = new boolean[1];
        UserInfoMgrObserver observer = new UserInfoMgrObserver() {
            @Override
            public void IUserInfoMgrObserver_FreshUserVip() {
                fresh[0] = true;
            }
        };
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERINFO, observer);
        UserInfoHelper.login("testuser", "test1234");
        waitFor(() -> fresh[0]);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERINFO, observer);
        assertTrue(UserInfoHelper.isLogin());
        assertFalse(MusicChargeUtils.isVip());
        assertNull(ModMgr.getUserInfoMgr().getEnabledVipUser());
        // the balance sync (u.dc) said: no VIP type
        assertEquals(-1, ModMgr.getUserInfoMgr().getVipInfo().getVipType());
        ConfMgr.setBooleanValue("vip", "vip_on", true, false);
        assertEquals(-2, ModMgr.getVipMgr().checkDownloadQuality(DownloadProxy.Quality.Q_HIGH));
    }

    @Test
    public void aFreeSongPlaysAndAVipSongOpensThePayDialog() {
        assertTrue(MusicChargeManager.getInstance().checkListCharge(song(1001, 0), 0, -1, false, 0));

        assertFalse(MusicChargeManager.getInstance().checkListCharge(song(1040, Music.PAY_VIP_ONLY), 0, -1, false, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText(), dialogText().contains("开通会员"));
    }

    @Test
    public void aChargedSongAsksTheBillingServerThenForThePurchase() throws Exception {
        List<Music> list = song(1005, Music.PAY_PLAY_CHARGED);
        assertFalse(MusicChargeManager.getInstance().checkListCharge(list, 0, -1, false, 0));
        waitFor(() -> dialogText().contains("该单曲需单独付费"));
        assertEquals(MusicChargeConstant.MusicChargeType.SONG, list.get(0).authInfo.getPlayAuth(DownloadProxy.Quality.Q_LOW).chargeType);
        // still not allowed: the answer is kept, and it says "buy"
        assertFalse(MusicChargeUtils.isMusicAuthed(list.get(0), MusicChargeConstant.AuthType.PLAY));
    }
}
