package cn.zenrevik.kwmusiccap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.stubserver.StubServer;

/**
 * The splash ad as the launch screen runs it, against the ad stand-in (which never has an ad).
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeAdTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        // the shield switch that turns the splash ad on (the shield stand-in sends 2)
        ConfMgr.setIntValue("ad", "CarKaipingAd", 2, false);
        // the host's part: the start sound's length for Robolectric's MediaPlayer
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.start),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void noAdSoTheLaunchGoesOnWithTheStartSound() throws Exception {
        final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.adSkip && WelcomeActivity.startRingPlayer != null && reported("/adlog") != null;
            }
        });
        assertTrue(WelcomeActivity.startRingPlayer.isPlaying());
        String request = reported("/access");
        assertTrue(request, request.startsWith("/access Request={"));
        assertTrue(request, request.contains("\"posid\":1020000000"));
        // the empty ad list is reported to the error url the answer gave
        assertEquals("/adlog?src=splash action=JsonFailed", reported("/adlog"));

        // once the app's start is done and the shortest wait is over, the main screen follows
        final ShadowActivity shadow = shadowOf(activity);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
                return activity.isFinishing();
            }
        });
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    private String reported(String path) {
        List<String> got = server.getAdHandler().received();
        for (String line : got) {
            if (line.startsWith(path)) {
                return line;
            }
        }
        return null;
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
