package cn.zenrevik.core.messagemgr;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The message bus. Observers attach under a MessageID and senders reach them all on the main
 * thread through a Caller; Runners are run on the main thread or on a given Handler's thread.
 */
public final class MessageManager {

    /**
     * A piece of work. It is also a Runnable, so it can go to a thread pool as it is.
     */
    public static abstract class Runner implements Runnable {
        public abstract void call();

        @Override
        public void run() {
            call();
        }
    }

    /**
     * A notification: asyncNotify sets ob to each attached observer in turn and calls call().
     * Run on its own (syncRun, asyncRun) it is a plain Runner and ob stays null.
     */
    public static abstract class Caller<T> extends Runner {
        public T ob;
    }

    private static final MessageManager instance = new MessageManager();

    private final EnumMap<MessageID, ArrayList<IObserverBase>> observers =
            new EnumMap<MessageID, ArrayList<IObserverBase>>(MessageID.class);
    private final HashMap<Integer, ArrayList<Observer>> plainObservers = new HashMap<Integer, ArrayList<Observer>>();
    private final Map<Handler, Caller<Runner>> runnerCallers = new WeakHashMap<Handler, Caller<Runner>>();
    private Handler mainHandler;

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return instance;
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Attaching an observer that is already attached under id changes nothing.
     */
    public void attachMessage(MessageID id, IObserverBase observer) {
        synchronized (observers) {
            ArrayList<IObserverBase> list = observers.get(id);
            if (list == null) {
                list = new ArrayList<IObserverBase>();
                observers.put(id, list);
            }
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    public void detachMessage(MessageID id, IObserverBase observer) {
        synchronized (observers) {
            ArrayList<IObserverBase> list = observers.get(id);
            if (list != null) {
                list.remove(observer);
            }
        }
    }

    private boolean isAttached(MessageID id, IObserverBase observer) {
        synchronized (observers) {
            ArrayList<IObserverBase> list = observers.get(id);
            return list != null && list.contains(observer);
        }
    }

    /**
     * Posts the notification to the main thread. There each observer attached under id at that
     * time gets it in attach order; one detached meanwhile, even by an earlier observer's
     * callback, is skipped.
     */
    public <T> void asyncNotify(final MessageID id, final Caller<T> caller) {
        mainHandler().post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                ArrayList<IObserverBase> list;
                synchronized (observers) {
                    ArrayList<IObserverBase> attached = observers.get(id);
                    if (attached == null) {
                        return;
                    }
                    list = new ArrayList<IObserverBase>(attached);
                }
                for (IObserverBase observer : list) {
                    if (isAttached(id, observer)) {
                        caller.ob = (T) observer;
                        caller.call();
                    }
                }
            }
        });
    }

    /**
     * Runs r on the main thread later, also when called there.
     */
    public void asyncRun(Runnable r) {
        mainHandler().post(r);
    }

    public void asyncRun(int delayMs, Runnable r) {
        mainHandler().postDelayed(r, delayMs);
    }

    /**
     * Runs r on the main thread and returns when it has run: at once on the main thread, else
     * the calling thread waits for it.
     */
    public void syncRun(final Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sets the Caller through which asyncRun(handler, runner) runs runners on that handler's
     * thread: its ob is set to the runner and call() is called.
     */
    public void setRunnerCaller(Handler handler, Caller<Runner> caller) {
        synchronized (runnerCallers) {
            runnerCallers.put(handler, caller);
        }
    }

    /**
     * Runs runner on handler's thread, through the Caller set for that handler if there is one.
     */
    public void asyncRun(Handler handler, final Runner runner) {
        final Caller<Runner> caller;
        synchronized (runnerCallers) {
            caller = runnerCallers.get(handler);
        }
        if (caller == null) {
            handler.post(runner);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                caller.ob = runner;
                caller.call();
            }
        });
    }

    /**
     * java.util.Observer listeners keyed by a message number.
     */
    public void registerObserver(int what, Observer observer) {
        synchronized (plainObservers) {
            ArrayList<Observer> list = plainObservers.get(what);
            if (list == null) {
                list = new ArrayList<Observer>();
                plainObservers.put(what, list);
            }
            list.add(observer);
        }
    }

    /**
     * Removes observer under every message number.
     */
    public void unregisterObserver(Observer observer) {
        synchronized (plainObservers) {
            for (ArrayList<Observer> list : plainObservers.values()) {
                list.remove(observer);
            }
        }
    }

    /**
     * Calls update(null, arg) on the main thread for each Observer registered under what at
     * that time.
     */
    public void notifyObservers(final int what, final Object arg) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Observer> list;
                synchronized (plainObservers) {
                    ArrayList<Observer> registered = plainObservers.get(what);
                    if (registered == null) {
                        return;
                    }
                    list = new ArrayList<Observer>(registered);
                }
                for (Observer observer : list) {
                    observer.update(null, arg);
                }
            }
        });
    }
}
