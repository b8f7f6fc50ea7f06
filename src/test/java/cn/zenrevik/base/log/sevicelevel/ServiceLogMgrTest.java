package cn.zenrevik.base.log.sevicelevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.ServiceLevelLogger;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.stubserver.StubServer;

/**
 * A log that can't reach the log server waits and goes with the next start's sendPendingLogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLogMgrTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        NetworkStateUtil.init();
        App.fetchAppUid();
        // logs go out only when the server's CarLog share (100 in the stand-in) takes this install
        for (int i = 0; ModMgr.getShieldMgr().getShowAd("CarLog", 0) != 100; i++) {
            if (i > 500) {
                fail("no shield switches");
            }
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aLogTheServerDidNotGetGoesAtTheNextStart() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ConfMgr.setStringValue("appconfig", "server_host", "127.0.0.1:" + closed.getLocalPort(), false);
        closed.close();
        ServiceLevelLogger.sendLog("AppStart", "STARTTM:42", 0);
        assertTrue(ServiceLogMgr.flush(10000));
        assertEquals(Collections.emptyList(), server.getUsageLogHandler().received());

        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        ServiceLogMgr.sendPendingLogs();
        assertEquals(1, server.getUsageLogHandler().received().size());
        String line = server.getUsageLogHandler().received().get(0);
        assertTrue(line, line.startsWith("TYPE:AppStart|CODE:0|") && line.endsWith("|STARTTM:42"));
        // sent once: nothing waits any more
        ServiceLogMgr.sendPendingLogs();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.getUsageLogHandler().received().size());
    }
}
