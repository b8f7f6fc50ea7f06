/*
 * Connects WebView page events to the owning WebPayFragment. When a page starts, the fragment's
 * loading view is shown. When it finishes, the loading view is hidden and a script is injected
 * that passes the page's first h1 heading to the KuwoInterface bridge. A load error either hides
 * the page or hands the failing URL to another app. Since shouldOverrideUrlLoading returns false,
 * every navigation stays inside the same WebView.
 */
package cn.zenrevik.ui.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zenrevik.base.log.LogMgr;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.utils.URLEncodedUtils;

class MyWebViewClient extends WebViewClient {

    /**
     * Set once in the constructor; every callback below calls back into this fragment for its
     * loading and error views.
     */
    final WebPayFragment fragment;

    MyWebViewClient(WebPayFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load each navigated URL itself instead of passing it to
        // another app.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogMgr.log("WebPayFragment", "onPageStarted:" + url);
        fragment.showLoading(true);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogMgr.log("WebPayFragment", "onPageFinished:" + url);
        fragment.showLoading(false);
        boolean invalidRUL = false;
        // On Android 4.1 the default handling is skipped for URLs that cannot be parsed
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            try {
                URLEncodedUtils.parse(new URI(url), (String) null);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                invalidRUL = true;
            }
        }
        if (!invalidRUL) {
            super.onPageFinished(view, url);
        }
        // Runs after every finished page. The try/catch inside the script stops a page without an
        // h1, or without the KuwoInterface bridge, from raising a script error.
        if (view != null) {
            final String js = "javascript:try{window.KuwoInterface.webSource(document.getElementsByTagName('h1')[0].innerHTML);}catch(e){}";
            view.loadUrl(js);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.showLoading(false);
        // For error code -10 the failing URL goes to an ACTION_VIEW activity and the method
        // returns before logging. If starting that activity throws, the code falls through to the
        // log line without calling showError.
        if (errorCode == -10) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
                fragment.startActivity(intent);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            fragment.showError();
        }
        LogMgr.log("WebPayFragment", "网页加载错误：" + "错误码：" + errorCode + "错误描述：" + description + "错误网址：" + failingUrl);
    }

}
