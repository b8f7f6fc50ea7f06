package cn.zenrevik.mod.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.config.basic.PrefsUtils;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.WelcomeActivity;
import cn.zenrevik.stubserver.PushStubServer;
import cn.zenrevik.stubserver.StubServer;

/**
 * Push messages through the push module as the main screen starts it, against the push stand-in
 * (UDP on the port of the server setting).
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private PushStubServer push;
    private ServiceController<PushService> service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        push = PushStubServer.start(server.getPort());
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        PrefsUtils.setString(app, "personal_id", "4321");
        // the user's quiet-hours setting: messages may show all day
        PrefsUtils.setString(app, "push_msg_start_time", "00:00");
        PrefsUtils.setString(app, "push_msg_end_time ", "23:59");
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.get().stopPush();
        }
        push.stop();
        server.stop();
    }

    @Test
    public void aMessageFromTheServerShowsAndItsTapOpensTheLaunchScreen() throws Exception {
        startService(new Intent());
        final PushHandler handler = PushManager.getServiceUtils().getHandler();
        push.send(77, "{\"id\":77,\"type\":1,\"title\":\"新歌\",\"text\":\"本周新歌上线\",\"url\":\"http://music.example/new\","
                + "\"p\":1,\"t\":\"" + chinaTime(-3600000) + "\",\"e\":\"" + chinaTime(3600000) + "\"}");
        // the poll timer's message
        handler.sendEmptyMessage(3);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).getNotification(67337) != null;
            }
        });
        PushStubServer.Heartbeat beat = push.heartbeats().get(0);
        assertEquals(4321, beat.userId);
        assertEquals(0, beat.lastMsgId);

        Notification n = shadowOf(nm).getNotification(67337);
        assertEquals("本周新歌上线", shadowOf(n).getContentText());
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("cn.zenrevik.kwmusiccap.PushHandler", false));
        assertEquals(77L, opened.getLongExtra("PushHandler.pushid", 0));
        assertEquals(1, opened.getIntExtra("PushHandler.type", 0));
        assertEquals("新歌", opened.getStringExtra("PushHandler.title"));
        assertEquals("http://music.example/new", opened.getStringExtra("PushHandler.content"));

        // the next heartbeat carries the id, so the server has nothing new
        handler.sendEmptyMessage(3);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return push.heartbeats().size() == 2;
            }
        });
        assertEquals(77, push.heartbeats().get(1).lastMsgId);
        assertEquals(77, PrefsUtils.getInt(app, "push_lastMsgId", 0));
    }

    @Test
    public void switchingPushOffStopsTheService() throws Exception {
        startService(new Intent("setting.close.push"));
        assertFalse(PrefsUtils.getBoolean(app, "push_setting_state", true));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(PushManager.getServiceUtils().getHandler());
        assertNull(PushManager.getInstance().getService());
        service = null;
    }

    /** Starts the service the way the main screen asks for it, then as the system would. */
    private void startService(Intent command) {
        ModMgr.getPushMgr().init(app);
        Intent requested = shadowOf(app).getNextStartedService();
        assertNotNull(requested);
        service = Robolectric.buildService(PushService.class, command.setComponent(requested.getComponent()))
                .create().startCommand(0, 1);
    }

    /** yyyyMMddHHmmss in the server's time zone (China), offset from now. */
    private static String chinaTime(long offsetMs) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return f.format(new Date(System.currentTimeMillis() + offsetMs));
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
