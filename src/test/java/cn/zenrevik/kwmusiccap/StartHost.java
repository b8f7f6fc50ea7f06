package cn.zenrevik.kwmusiccap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.stubserver.StubServer;
import cn.zenrevik.testsupport.HostMedia;
import cn.zenrevik.ui.fragment.BaseKuwoFragment;
import cn.zenrevik.ui.fragment.KwFragmentController;
import cn.zenrevik.ui.fragment.OnlineRootFragment;

/**
 * The host's part of a start, for the start command (StartMain) and the start tests: the
 * replacement server, the one setting pointing the app at it, a mounted storage card, media info
 * for Robolectric's MediaPlayer, then the launch of WelcomeActivity and the system's work while
 * the loopers run: it opens the activities the app starts and creates the services it starts or
 * binds.
 */
public final class StartHost {
    /** Steps of the loop; the clock moves this much per step (Robolectric's clock stands still). */
    private static final Duration STEP = Duration.ofMillis(100);
    private static final int MAX_STEPS = 600;
    /** The latest time the clock showed in any start (Robolectric's clock restarts with each test). */
    private static long latestClock = 0;

    public StubServer server;
    public ActivityController<WelcomeActivity> welcome;
    public ActivityController<MainActivity> main;
    public final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();
    public final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

    /**
     * With a replacement server, or (withServer false) with the setting pointing at a port where
     * nothing answers: no server can be reached.
     */
    public void prepare(boolean withServer) throws Exception {
        String hostPort;
        if (withServer) {
            server = StubServer.start(0);
            hostPort = server.getHostPort();
        } else {
            java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
            hostPort = "127.0.0.1:" + socket.getLocalPort();
            socket.close();
        }
        ConfMgr.setStringValue("appconfig", "server_host", hostPort, false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HostMedia.install();
        newProcess();
    }

    /**
     * A start in a new process: the activities of an earlier start are gone, and the launch
     * screen's static state is as the class begins it (Robolectric keeps static fields from one
     * start to the next).
     */
    public void newProcess() {
        welcome = null;
        main = null;
        activities.clear();
        services.clear();
        WelcomeActivity.initFinished = false;
        WelcomeActivity.initADFinished = false;
        WelcomeActivity.currentWTime = 0;
        WelcomeActivity.WELCOME_TIME = 1500;
        WelcomeActivity.MAX_WELCOME_TIME = 5000;
        DeviceUtils.START_LOG_SENDED = false;
        // App.appOnCreate starts the process-wide parts (and sends the licence check) anew; the
        // device id is read again from where the app keeps it
        try {
            java.lang.reflect.Field started = App.class.getDeclaredField("started");
            started.setAccessible(true);
            started.setBoolean(null, false);
            java.lang.reflect.Field deviceId = DeviceUtils.class.getDeclaredField("DEVICE_ID");
            deviceId.setAccessible(true);
            deviceId.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // static time stamps of an earlier start (the page-jump throttle) lie behind the clock, as
        // they would in a new process, whose clock has moved on since
        long behind = latestClock + 3600000L - SystemClock.elapsedRealtime();
        if (behind > 0) {
            SystemClock.sleep(behind);
        }
    }

    /** Launches the app as the launcher does and runs until the main screen is up. */
    public MainActivity start() throws Exception {
        welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        activities.add(welcome);
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main != null;
            }
        });
        return main.get();
    }

    /** Runs until the main screen shows its first page, the music library (filled or not). */
    public OnlineRootFragment runUntilFirstPage() throws Exception {
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                BaseKuwoFragment top = KwFragmentController.getInstance().getTopFragment();
                return top instanceof OnlineRootFragment && top.isResumed() && top.getView() != null;
            }
        });
        return (OnlineRootFragment) KwFragmentController.getInstance().getTopFragment();
    }

    /** Runs until the main screen shows the music library page with its sections. */
    public OnlineRootFragment runUntilLibraryShown() throws Exception {
        final OnlineRootFragment[] page = new OnlineRootFragment[1];
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                BaseKuwoFragment top = KwFragmentController.getInstance().getTopFragment();
                if (top instanceof OnlineRootFragment && top.getView() != null) {
                    RecyclerView list = findRecycler(top.getView());
                    if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                        page[0] = (OnlineRootFragment) top;
                        return true;
                    }
                }
                return false;
            }
        });
        return page[0];
    }

    /** One step: the loopers run, the clock moves on, started activities open, services start. */
    public void step() throws Exception {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(STEP);
        latestClock = Math.max(latestClock, SystemClock.elapsedRealtime());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedActivity()) != null) {
            open(intent);
        }
        while ((intent = app.getNextStartedService()) != null) {
            startService(intent);
        }
        for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(activities)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
                activities.remove(controller);
            }
        }
        Thread.sleep(10);
    }

    public void runUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < MAX_STEPS; i++) {
            step();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("the app did not get there");
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        if (type == MainActivity.class && main != null && !main.get().isFinishing()) {
            // singleTask: the running main screen, behind the screen that started it, gets the intent
            main.pause().newIntent(intent).resume();
            return;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        if (type == MainActivity.class) {
            main = (ActivityController<MainActivity>) controller;
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        for (ServiceController<?> running : services) {
            if (running.get().getClass().getName().equals(component.getClassName())) {
                running.startCommand(0, 1);
                return;
            }
        }
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
        services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
    }

    static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
