package cn.zenrevik.kwmusiccap;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Process;

import cn.zenrevik.base.log.sevicelevel.ServiceLogMgr;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;
import cn.zenrevik.base.log.sevicelevel.bean.AppLog$LogType;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.SettingsUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IAppObserver;
import cn.zenrevik.service.MainService;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

/**
 * The application: process-wide start and exit, foreground tracking and the app's identity.
 */
public class App extends Application {

    public interface AppInitCallback {
        void onSuccess();
    }

    /**
     * Asked for by the launch screen: storage for the music and caches, the phone state for the
     * device id.
     */
    public static final String[] INIT_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    public static boolean IS_FORGROUND = false;
    public static long START_TIME = 0;
    public static String INSTALL_SOURCE = "";
    public static String VERSION_NAME = "";

    private static App instance;
    private static String appUid = "";
    private static volatile boolean exiting = false;
    private static volatile boolean mainActivityShowing = false;
    private static boolean started = false;
    /** How long the exit waits for the last logs to go out. */
    private static final long EXIT_LOG_WAIT = 3000;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        START_TIME = System.currentTimeMillis();
    }

    /**
     * Starts the process-wide parts on the first call after launch (or after an exit), then calls
     * callback.onSuccess() every time.
     */
    public void appOnCreate(Activity activity, AppInitCallback callback) {
        synchronized (App.class) {
            if (!started) {
                started = true;
                exiting = false;
                DeviceUtils.init(this);
                NetworkStateUtil.init();
                new CopyrightChecker().init();
                // Process-wide parts of later modules start here.
            }
        }
        callback.onSuccess();
    }

    /**
     * The caller key of external launch intents and of the car SDK. The project holds no key, so
     * every key is refused.
     */
    public static boolean hasRightKey(String key) {
        return false;
    }

    /**
     * Takes the app's version and install source, which DeviceUtils.init read from the package.
     */
    public void ReadConf() {
        VERSION_NAME = DeviceUtils.VERSION_NAME;
        INSTALL_SOURCE = DeviceUtils.INSTALL_SOURCE;
    }

    /**
     * The app uid: a number made from the device id (the code sends it as dev_id and also reads
     * it as a number: the p2p uid, the share of installs that send logs), the same on every start.
     */
    public static void fetchAppUid() {
        CRC32 crc = new CRC32();
        crc.update(DeviceUtils.getDeviceId().getBytes(Charset.forName("UTF-8")));
        appUid = String.valueOf(crc.getValue());
    }

    /**
     * Numeric text; empty until fetchAppUid has run.
     */
    public static String getAppUid() {
        return appUid;
    }

    /**
     * Makes sure every module exists; with notify, observers then get IAppObserver_InitFinished.
     */
    public static void initModMgr(boolean notify) {
        ModMgr.getInstance().init();
        if (notify) {
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
                @Override
                public void call() {
                    ob.IAppObserver_InitFinished();
                }
            });
        }
    }

    /**
     * Observers get IAppObserver_PrepareExitApp (the main screen saves and closes), then
     * IAppObserver_OnExit; then the exit log goes out, the service and the process-wide parts stop
     * and the process ends.
     */
    public void exitApp() {
        synchronized (App.class) {
            if (exiting) {
                return;
            }
            exiting = true;
        }
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
            @Override
            public void call() {
                ob.IAppObserver_PrepareExitApp();
            }
        });
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
            @Override
            public void call() {
                ob.IAppObserver_OnExit();
            }
        });
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                // the exit log, and the mark that tells the next start that this run ended cleanly
                long now = System.currentTimeMillis();
                long startTime = ServiceLogUtils.getStartTime();
                ServiceLogUtils.logAppEventDetailed(AppLog$LogType.Exit, now, startTime > 0 ? now - startTime : -1);
                ServiceLogUtils.saveNormalExit(true);
                MainService.stopAndUnbind();
                NetworkStateUtil.release();
                synchronized (App.class) {
                    started = false;
                }
                // the process ends once the logs have gone (or could wait no longer)
                KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
                    @Override
                    public void run() {
                        ServiceLogMgr.flush(EXIT_LOG_WAIT);
                        Process.killProcess(Process.myPid());
                    }
                });
            }
        });
    }

    public static boolean isExiting() {
        return exiting;
    }

    /**
     * False once the copyright check has found that the service has no copyright here; playing
     * is then refused.
     */
    public static boolean isOpenCopyRight() {
        return !"no".equals(SettingsUtils.getStringSettings("hascopyright"));
    }

    /**
     * The app counts as in the foreground while the main screen is showing: it comes forward when
     * the main screen resumes and goes back when it stops (updateForgroundState).
     */
    public static void setMainActivityShowing(boolean showing) {
        mainActivityShowing = showing;
        if (showing) {
            updateForgroundState();
        }
    }

    /**
     * Tells the observers when the foreground state changes.
     */
    public static void updateForgroundState() {
        final boolean foreground = mainActivityShowing;
        if (foreground == IS_FORGROUND) {
            return;
        }
        IS_FORGROUND = foreground;
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
            @Override
            public void call() {
                if (foreground) {
                    ob.IAppObserver_OnForground();
                } else {
                    ob.IAppObserver_OnBackground();
                }
            }
        });
    }
}
