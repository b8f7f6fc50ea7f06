/*
 * Shows a web page in an in-app WebView under a title bar that follows the page title and has a
 * back button. onCreate reads the "url" extra, initView finds the views and takes the WebView's
 * settings, and initWebView configures them, installs the page, chrome and download callbacks,
 * then loads the URL. That order matters, since initWebView returns early, without loading, when
 * no settings were obtained. Page script can call closeWindow through the "jsObj" interface,
 * which, like the back button, sets result 10068 and finishes. JavaScript alert, confirm and
 * prompt appear as native dialogs whose key presses are consumed.
 */
package cn.zenrevik.kwmusiccap.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenrevik.base.uilib.KwWebView;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.skin.SkinMgr;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm;
import com.tencent.smtt.sdk.WebSettings.PluginState;
import com.tencent.smtt.sdk.WebSettings.RenderPriority;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebView.HitTestResult;
import com.tencent.smtt.sdk.WebViewClient;

public class AdOpenActivity extends FragmentActivity {

    /**
     * Replaced with the page title each time a load finishes.
     */
    TextView titleTv;
    private KwWebView wv;

    /**
     * Stays null if the layout has no webview, and then initWebView does nothing, not even loading
     * the URL.
     */
    private WebSettings mWebSettings = null;

    /**
     * Set from the "url" extra in onCreate; getStringExtra can give null, which loadData treats
     * like empty.
     */
    private String url = "";

    /**
     * Must run before initWebView because it fills wv and mWebSettings; title and back text colors
     * come from the current skin.
     */
    private void initView() {

        titleTv = (TextView) findViewById(R.id.titlebar_title);
        titleTv.setTextColor(SkinMgr.getInstance().getColor2(R.color.search_main_title));

        TextView back_btn = (TextView) findViewById(R.id.back_btn);
        back_btn.setTextColor(SkinMgr.getInstance().getColor2(R.color.search_main_title));
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });

        wv = (KwWebView) findViewById(R.id.webview);
        if (wv != null) mWebSettings = wv.getSettings();
    }

    private void initWebView() {

        if (mWebSettings == null) {
            return;
        }

        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setPluginState(PluginState.ON);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setDatabaseEnabled(false);
        mWebSettings.setGeolocationEnabled(false);
        mWebSettings.setSaveFormData(false);
        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setRenderPriority(RenderPriority.HIGH);

        mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        mWebSettings.setCacheMode(2);
        mWebSettings.setDomStorageEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes this activity's @JavascriptInterface methods, here closeWindow, to page script
        // under the name jsObj.
        wv.addJavascriptInterface(this, "jsObj");

        // The page client, chrome client and download listener are installed before loadData, so
        // the first load already uses them.
        setWebViewLoadListener(wv);

        wv.setWebChromeClient(new MyWebChromeClient(this));

        // Downloads are not handled in-app: the URL is handed to the system as an ACTION_VIEW
        // intent, and any failure, such as no app able to open it, is printed and ignored.
        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        loadData();
    }

    private void loadData() {

        // With no URL nothing is loaded and the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            wv.loadUrl(url);
        }
    }

    private void setWebViewLoadListener(KwWebView wv) {

        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView arg0, String arg1) {
                super.onLoadResource(arg0, arg1);
            }

            @Override
            public void onPageFinished(WebView arg0, String arg1) {
                super.onPageFinished(arg0, arg1);
                titleTv.setText(arg0.getTitle());
            }

            @Override
            public void onPageStarted(WebView arg0, String arg1,
                                      Bitmap arg2) {
                super.onPageStarted(arg0, arg1, arg2);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // On a load error the view's content is replaced with an empty HTML page.
                view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HitTestResult result = view.getHitTestResult();
                // 如果不是用户点击产生事件，将网页的Url在本Webview内加载
                if (!TextUtils.isEmpty(url) && result == null) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * 关闭当前页面, 并返回结果
     * resultCode: 10068  表示关闭当前
     */
    @JavascriptInterface
    public void closeWindow() {
        // Reached from the back button and from page script; the caller receives result code 10068
        // with a "sa_result" extra.
        Intent intent = new Intent();
        intent.putExtra("sa_result", "提交成功");
        setResult(10068, intent);
        finish();
    }

    @Override
    public void finish() {
        // Hides the soft keyboard attached to the WebView's window before closing; skipped when
        // the layout had no webview.
        if (wv != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(wv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_open);

        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
        }

        initView();

        initWebView();

    }

    /**
     * Holds the activity reference explicitly because it is a static nested class; it turns page
     * alert, confirm and prompt into AlertDialogs and leaves the other callbacks to the defaults.
     */
    static class MyWebChromeClient extends WebChromeClient {

        final AdOpenActivity activity;

        MyWebChromeClient(AdOpenActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onCloseWindow(WebView arg0) {
            super.onCloseWindow(arg0);
        }

        @Override
        public boolean onCreateWindow(WebView arg0, boolean arg1, boolean arg2,
                                      Message arg3) {

            return super.onCreateWindow(arg0, arg1, arg2, arg3);
        }

        @Override
        public boolean onJsAlert(WebView arg0, String arg1, String arg2,
                                 JsResult arg3) {

            // The key listener consumes every key, Back included, and setCancelable(false) blocks
            // other ways of cancelling, so OK is the only way to close this dialog.
            AlertDialog.Builder b2 = new AlertDialog.Builder(arg0.getContext())
                    .setTitle("对话框").setMessage(arg2).setPositiveButton("确定", null);
            b2.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });
            b2.setCancelable(false);
            b2.create().show();
            // The alert is confirmed at once, before OK is tapped, so page script carries on while
            // the dialog is still showing.
            arg3.confirm();
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView arg0, String arg1, String arg2,
                                        JsResult arg3) {

            return super.onJsBeforeUnload(arg0, arg1, arg2, arg3);
        }

        @Override
        public boolean onJsConfirm(WebView arg0, String arg1, String arg2, final JsResult arg3) {

            // The page gets its answer only from a button: OK confirms and Cancel cancels; key
            // presses are consumed, so Back does nothing.
            AlertDialog.Builder b2 = new AlertDialog.Builder(arg0.getContext())
                    .setTitle("对话框")
                    .setMessage(arg2)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            arg3.confirm();

                        }
                    })

                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            arg3.cancel();

                        }
                    });
            // Cancels the result if the dialog is cancelled without a button, so the page is not
            // left waiting.
            b2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    arg3.cancel();
                }
            });
            b2.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });
            b2.create().show();
            return true;

        }

        @Override
        public boolean onJsPrompt(WebView arg0, String arg1, String arg2,
                                  String arg3, final JsPromptResult arg4) {
            // The input starts with the page's default value and OK returns its current text
            // through confirm; Cancel cancels, and key presses are consumed as in the other
            // dialogs.
            AlertDialog.Builder b = new AlertDialog.Builder(arg0.getContext())
                    .setTitle("对话框").setMessage(arg2);
            final EditText et = new EditText(arg0.getContext());
            et.setSingleLine();
            et.setText(arg3);
            b.setView(et)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            arg4.confirm(et.getText().toString());

                        }
                    })

                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            arg4.cancel();

                        }
                    });
            b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });
            b.create().show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView arg0, int arg1) {
            super.onProgressChanged(arg0, arg1);
        }

        @Override
        public void onReceivedIcon(WebView arg0, Bitmap arg1) {
            super.onReceivedIcon(arg0, arg1);

        }

        @Override
        public void onReceivedTitle(WebView arg0, String arg1) {
            super.onReceivedTitle(arg0, arg1);

        }

        @Override
        public void onRequestFocus(WebView arg0) {

            super.onRequestFocus(arg0);

        }
    }

}
