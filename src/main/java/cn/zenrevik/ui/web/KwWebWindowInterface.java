package cn.zenrevik.ui.web;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The page that holds a web view, as the page's bridge (KwJavaScriptInterfaceEx) reaches it.
 */
public interface KwWebWindowInterface {
    Activity getActivity_WebWindow();

    WebView getWebView_WebWindow();

    void setResume_Reload(boolean isResume);

    void onWebError_WebWindow();

    void setTitle_WebWindow(String title);

    void showDialogEx(String title, String msg);

    /** A command of the page, e.g. "hideloading". */
    void webCommand_WebWindow(String cmd);

    void cancelLoad();
}
