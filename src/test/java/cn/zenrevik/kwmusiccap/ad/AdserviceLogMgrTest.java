package cn.zenrevik.kwmusiccap.ad;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IAppObserver;
import cn.zenrevik.stubserver.StubServer;
import cn.zenrevik.ui.UiTestSupport;

/**
 * Ad reports that could not go out, as the ad controller starts their sender: kept in files, sent
 * again once the network is back, and dropped after a week.
 */
@RunWith(RobolectricTestRunner.class)
public class AdserviceLogMgrTest {

    @Test
    public void aReportKeptOfflineIsSentWholeLaterAndOneKeptEightDaysAgoIsDropped() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkStateUtil.init();
        final File dir = new File(DirUtils.getDirectory(23));
        final File old = new File(dir, (System.currentTimeMillis() - 8 * 24 * 3600 * 1000L) + "_1");
        FileOutputStream out = new FileOutputStream(old);
        out.write("http://ad.example/adlog?src=old".getBytes());
        out.close();
        final StubServer server = StubServer.start(0);
        try {
            // nothing answers here, so the report is kept
            ConfMgr.setStringValue("appconfig", "server_host", "127.0.0.1:1", false);
            AdserviceLogMgr.init();
            UiTestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return AdserviceLogMgr.cgiReport("http://ad.example/adlog?src=splash", "action=1\nitem=2");
                }
            });
            UiTestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !old.exists() && dir.listFiles().length == 1;
                }
            });

            ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
                @Override
                public void call() {
                    ob.IAppObserver_NetworkStateChanged(true, true);
                }
            });
            UiTestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return dir.listFiles().length == 0;
                }
            });
            assertTrue(server.getAdHandler().received().toString(),
                    server.getAdHandler().received().contains("/adlog?src=splash action=1\nitem=2"));
        } finally {
            AdserviceLogMgr.release();
            server.stop();
            NetworkStateUtil.release();
        }
    }
}
