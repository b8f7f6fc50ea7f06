package cn.zenrevik.kwmusiccap.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import cn.zenrevik.base.uilib.KwWebView;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.kwmusiccap.R;

/**
 * An ad's landing page: the main screen's showWeb opens it in AdOpenActivity's web view.
 */
@RunWith(RobolectricTestRunner.class)
public class AdOpenActivityTest {

    @Test
    public void theLandingUrlOpensInTheWebViewAndClosesWithItsResult() {
        String url = "http://127.0.0.1:9/landing?ad=7";
        Robolectric.buildActivity(MainActivity.class).get().showWeb(url);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdOpenActivity.class.getName(), started.getComponent().getClassName());

        AdOpenActivity activity = Robolectric.buildActivity(AdOpenActivity.class, started).setup().get();
        KwWebView web = (KwWebView) activity.findViewById(R.id.webview);
        android.webkit.WebView inner = (android.webkit.WebView) web.getView();
        ShadowWebView shadow = shadowOf(inner);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertSame(activity, shadow.getJavascriptInterface("jsObj"));
        assertTrue(inner.getSettings().getJavaScriptEnabled());

        // the page's "close" (JS jsObj.closeWindow) ends the activity with result 10068
        activity.closeWindow();
        assertEquals(10068, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
