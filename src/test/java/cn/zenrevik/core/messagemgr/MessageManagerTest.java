package cn.zenrevik.core.messagemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.zenrevik.core.observers.IAppObserver;
import cn.zenrevik.core.observers.ext.AppObserver;

// The bus needs no part of the app, so a plain Application stands in for App.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageManagerTest {

    /** Records the thread each IAppObserver_OnExit arrives on. */
    static class ExitObserver extends AppObserver {
        final List<Thread> calls = new ArrayList<Thread>();

        @Override
        public void IAppObserver_OnExit() {
            calls.add(Thread.currentThread());
        }
    }

    private final MessageManager mm = MessageManager.getInstance();
    private final List<IAppObserver> attached = new ArrayList<IAppObserver>();

    private void attach(IAppObserver o) {
        mm.attachMessage(MessageID.OBSERVER_APP, o);
        attached.add(o);
    }

    @After
    public void detachAll() {
        for (IAppObserver o : attached) {
            mm.detachMessage(MessageID.OBSERVER_APP, o);
        }
    }

    private void notifyExit() {
        mm.asyncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
            @Override
            public void call() {
                ob.IAppObserver_OnExit();
            }
        });
    }

    @Test
    public void asyncNotifyReachesAttachedObserversOnMainLooperOnly() throws Exception {
        ExitObserver a = new ExitObserver();
        ExitObserver gone = new ExitObserver();
        attach(a);
        attach(gone);
        attach(a); // attaching twice changes nothing
        mm.detachMessage(MessageID.OBSERVER_APP, gone);

        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                notifyExit();
            }
        });
        sender.start();
        sender.join();
        assertEquals(0, a.calls.size()); // nothing before the main looper runs

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.calls.size());
        assertEquals(Looper.getMainLooper().getThread(), a.calls.get(0));
        assertEquals(0, gone.calls.size());
    }

    @Test
    public void observerDetachedByAnEarlierOneDuringDispatchIsSkipped() {
        final ExitObserver second = new ExitObserver();
        attach(new AppObserver() {
            @Override
            public void IAppObserver_OnExit() {
                mm.detachMessage(MessageID.OBSERVER_APP, second);
            }
        });
        attach(second);
        notifyExit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, second.calls.size());
    }

    @Test
    public void asyncRunRunsLaterOnMainThreadAndSyncRunWaitsForIt() throws Exception {
        final List<String> order = new ArrayList<String>();
        mm.asyncRun(100, new MessageManager.Runner() {
            @Override
            public void call() {
                order.add("delayed");
            }
        });
        mm.asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                order.add("async");
            }
        });
        order.add("caller");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[caller, async]", order.toString());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals("[caller, async, delayed]", order.toString());

        // From another thread syncRun returns only after the main thread has run it.
        final Thread[] ranOn = new Thread[1];
        final CountDownLatch returned = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mm.syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        ranOn[0] = Thread.currentThread();
                    }
                });
                returned.countDown();
            }
        }).start();
        assertTrue(!returned.await(100, TimeUnit.MILLISECONDS));
        while (!returned.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Looper.getMainLooper().getThread(), ranOn[0]);
    }

    @Test
    public void handlerRunnerGoesThroughItsCallerOnTheHandlerThread() throws Exception {
        ThreadMessageHandler play = new ThreadMessageHandler("play");
        final List<String> log = new ArrayList<String>();
        final CountDownLatch done = new CountDownLatch(1);
        // Like MainService's RunnerCaller: a throwing runner is caught, the thread goes on.
        mm.setRunnerCaller(play.getHandler(), new MessageManager.Caller<MessageManager.Runner>() {
            @Override
            public void call() {
                try {
                    ob.call();
                } catch (RuntimeException e) {
                    log.add("caught");
                }
            }
        });
        mm.asyncRun(play.getHandler(), new MessageManager.Runner() {
            @Override
            public void call() {
                throw new IllegalStateException();
            }
        });
        mm.asyncRun(play.getHandler(), new MessageManager.Runner() {
            @Override
            public void call() {
                log.add(Thread.currentThread().getName());
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[caught, play]", log.toString());
        play.quit();
    }
}
