package cn.zenrevik.kwmusiccap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.SettingsUtils;
import cn.zenrevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The copyright licence check App starts: the licence stand-in refuses, and the refusal is kept. */
@RunWith(RobolectricTestRunner.class)
public class CopyrightCheckerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitForAnswer() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (SettingsUtils.getStringSettings("hascopyright") == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void theLicenceCheckIsRefusedAndRecorded() throws Exception {
        assertTrue(App.isOpenCopyRight());
        new CopyrightChecker().init(); // as App.appOnCreate starts it
        waitForAnswer();
        assertEquals("no", SettingsUtils.getStringSettings("hascopyright"));
        assertFalse(App.isOpenCopyRight());
    }

    @Test
    public void aCheckWithinADayIsNotRepeated() throws Exception {
        SettingsUtils.setStringSettings("last_check_copyright", new KwDate().toDateTimeString());
        new CopyrightChecker().init();
        Thread.sleep(500);
        assertEquals(null, SettingsUtils.getStringSettings("hascopyright"));
    }
}
