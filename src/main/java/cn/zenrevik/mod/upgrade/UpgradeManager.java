package cn.zenrevik.mod.upgrade;

import cn.zenrevik.base.bean.Update;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IAppObserver;

/**
 * Asks the update server for the newest version of the app. The answer is "KEY=value" lines:
 * VERSION_CODE (the newest version code), FORCE (1 = the user must take it), TYPE (1 = a whole
 * package) and URL (where the package is). When it is newer than the installed version the app
 * observers get newVersionComming(passive, update, type).
 */
public class UpgradeManager {
    private static final String TAG = "UpgradeManager";
    private static final String UPGRADE_URL = "http://update.music.example/upgrade?";
    private static final long TIMEOUT = 10000L;

    /**
     * The check the app makes on its own (passive: the user didn't ask for it), on a network
     * thread.
     */
    public static void checkUpgrade() {
        final String url = UPGRADE_URL + "ver=" + DeviceUtils.VERSION_CODE_INT
                + "&src=" + DeviceUtils.INSTALL_SOURCE
                + "&devid=" + DeviceUtils.getDeviceId();
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                String answer = new HttpSession(TIMEOUT).get(url).getDataString();
                if (answer == null) {
                    LogMgr.w(TAG, "no answer from the update server");
                    return;
                }
                int versionCode = 0;
                int type = 0;
                final Update update = new Update();
                for (String line : answer.split("\n")) {
                    int eq = line.indexOf('=');
                    if (eq < 0) {
                        continue;
                    }
                    String key = line.substring(0, eq).trim();
                    String value = line.substring(eq + 1).trim();
                    try {
                        if ("VERSION_CODE".equals(key)) {
                            versionCode = Integer.parseInt(value);
                        } else if ("FORCE".equals(key)) {
                            update.forceUpdate = "1".equals(value);
                        } else if ("TYPE".equals(key)) {
                            type = Integer.parseInt(value);
                        } else if ("URL".equals(key)) {
                            update.downloadUrl = value;
                        }
                    } catch (NumberFormatException e) {
                        LogMgr.w(TAG, "bad line: " + line);
                    }
                }
                if (versionCode <= DeviceUtils.VERSION_CODE_INT || update.downloadUrl == null) {
                    return;
                }
                final int newVersionType = type;
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
                    @Override
                    public void call() {
                        ob.newVersionComming(true, update, newVersionType);
                    }
                });
            }
        });
    }
}
