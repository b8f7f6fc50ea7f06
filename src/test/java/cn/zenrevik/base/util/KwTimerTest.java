package cn.zenrevik.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KwTimerTest {

    @Test
    public void firesEachIntervalUntilStopped() {
        final int[] ticks = {0};
        KwTimer timer = new KwTimer(new KwTimer.Listener() {
            @Override
            public void onTimer(KwTimer t) {
                ticks[0]++;
            }
        });
        timer.start(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(3, ticks[0]);
        assertTrue(timer.getRunningTimeMiliseconds() >= 350);

        timer.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, ticks[0]);
    }

    @Test
    public void firesOnTheLooperOfTheStartingThread() throws Exception {
        HandlerThread thread = new HandlerThread("timer-test");
        thread.start();
        final AtomicReference<Thread> firedOn = new AtomicReference<Thread>();
        final CountDownLatch fired = new CountDownLatch(1);
        final KwTimer timer = new KwTimer(new Runnable() {
            @Override
            public void run() {
                firedOn.set(Thread.currentThread());
                fired.countDown();
            }
        });
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                timer.start(50);
            }
        });
        shadowOf(thread.getLooper()).idle();
        shadowOf(thread.getLooper()).idleFor(Duration.ofMillis(60));
        assertTrue(fired.await(5, TimeUnit.SECONDS));
        timer.stop();
        assertSame(thread, firedOn.get());
        thread.quit();
    }
}
