package cn.zenrevik.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.mod.userinfo.UserInfoHelper;
import cn.zenrevik.stubserver.AccountHandler;
import cn.zenrevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Auto login with a stored session (as MainActivity starts it) and logout from Mine's confirm button. */
@RunWith(RobolectricTestRunner.class)
public class MineAccountTest {
    private StubServer server;
    private final List<String> events = new ArrayList<String>();
    private final UserInfoMgrObserver observer = new UserInfoMgrObserver() {
        @Override
        public void IUserInfoMgrObserver_OnLogin(boolean success, String msg, String errorNo) {
            events.add("login " + success + " " + msg + " " + errorNo);
        }

        @Override
        public void IUserInfoMgrObserver_OnLogout(boolean success, String msg, int type) {
            events.add("logout " + success + " " + type);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        ModMgr.getUserInfoMgr().setUserInfo(new UserInfo());
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERINFO, observer);
    }

    @After
    public void tearDown() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERINFO, observer);
        server.stop();
    }

    private void waitForEvents(int n) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < n) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void storedSessionLogsInAtStartAndMineLogsOut() throws Exception {
        ConfMgr.setStringValue("", "login_uid", "20002", false);
        ConfMgr.setStringValue("", "login_sid", AccountHandler.sessionOf(20002), false);
        UserInfoHelper.autoLogin();
        waitForEvents(1);
        assertEquals("login true  ", events.get(0));
        assertTrue(UserInfoHelper.isLogin());
        assertEquals("路上的歌", ModMgr.getUserInfoMgr().getUserName());

        Dialog confirm = new Dialog(RuntimeEnvironment.getApplication());
        new MineLogoutConfirmListener(null).onClick(confirm, DialogInterface.BUTTON_POSITIVE);
        waitForEvents(2);
        assertEquals("logout true 1", events.get(1));
        assertEquals(UserInfo.STATE_LOGOUT, ModMgr.getUserInfoMgr().getLoginState());
        assertEquals("", ConfMgr.getStringValue("", "login_sid", "x"));
    }

    @Test
    public void aRefusedSessionIsForgotten() throws Exception {
        ConfMgr.setStringValue("", "login_uid", "20002", false);
        ConfMgr.setStringValue("", "login_sid", "0000", false);
        UserInfoHelper.autoLogin();
        waitForEvents(1);
        assertEquals("login false 登录已过期，请重新登录 3", events.get(0));
        assertEquals(UserInfo.STATE_LOGOUT, ModMgr.getUserInfoMgr().getLoginState());
        assertEquals("", ConfMgr.getStringValue("", "login_sid", "x"));
    }

    @Test
    public void noServerKeepsTheStoredLoginOffline() throws Exception {
        server.stop();
        ConfMgr.setStringValue("", "login_uid", "20002", false);
        ConfMgr.setStringValue("", "login_sid", AccountHandler.sessionOf(20002), false);
        UserInfoHelper.autoLogin();
        waitForEvents(1);
        assertEquals(UserInfo.STATE_LOGIN_OFFLINE, ModMgr.getUserInfoMgr().getLoginState());
        assertEquals(AccountHandler.sessionOf(20002), ConfMgr.getStringValue("", "login_sid", ""));
        server = StubServer.start(0);
    }
}
