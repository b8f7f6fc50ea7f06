package cn.zenrevik.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.sevicelevel.bean.MusicBagLog;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.kwmusiccap.WelcomeActivity;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.fragment.KwFragmentController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Mine's "会员中心" opens the VIP pay page, which loads the pay url (on the server of the setting) in its web view. */
@RunWith(RobolectricTestRunner.class)
public class WebPayFragmentTest {

    @Test
    public void thePayPageLoadsItsUrl() {
        ConfMgr.setStringValue("appconfig", "server_host", "127.0.0.1:18080", false);
        App.getInstance().appOnCreate(Robolectric.buildActivity(android.app.Activity.class).get(), () -> { });
        WelcomeActivity.initFinished = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        JumpUtils.JumpToWebVipPayFragment(MusicBagLog.PathFrom.PAGE_MINE, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(KwFragmentController.getInstance().getTopFragment() instanceof WebPayFragment);
        WebView webView = (WebView) KwFragmentController.getInstance().getTopFragment().getView().findViewById(R.id.webview);
        String url = UrlManagerUtils.buildOpenVipUrl().toString();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/Car_Pay/index.html?"));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // the page's bridge is there under the name its scripts use
        assertTrue(shadowOf(webView).getJavascriptInterface("KuwoInterface") instanceof KwJavaScriptInterfaceEx);
    }
}
