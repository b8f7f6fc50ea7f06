package cn.zenrevik.ui.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.sevicelevel.bean.MusicBagLog.PathFrom;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.ui.dialog.DialogUtils;

/**
 * The VIP pay page's bridge, added to its web view as "KuwoInterface". The page calls the
 * {@code @JavascriptInterface} methods (on a web view thread; they go on to the main thread);
 * the app tells the page about logins through refreshWebLoginMsg.
 */
public class KwJavaScriptInterfaceEx {
    private KwWebWindowInterface webWindow;
    private ShowLoadObserver loadObserver;
    private String psrc;
    private PathFrom pathFrom;
    private Music music;
    private volatile boolean vipPayFinished = false;

    public KwJavaScriptInterfaceEx(KwWebWindowInterface webWindow) {
        this.webWindow = webWindow;
    }

    public void setPsrc(String psrc) {
        this.psrc = psrc;
    }

    public void setPathFrom(PathFrom pathFrom) {
        this.pathFrom = pathFrom;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setLoadObserver(ShowLoadObserver loadObserver) {
        this.loadObserver = loadObserver;
    }

    public void setWebWindow(KwWebWindowInterface webWindow) {
        this.webWindow = webWindow;
    }

    /** The pay has gone through; the back key then no longer walks back through the pay pages. */
    public boolean isVipPayFinished() {
        return vipPayFinished;
    }

    /** Tells the page whether a user is logged in now ("1") or not ("0"). */
    public void refreshWebLoginMsg(final String state) {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                WebView webView = webWindow == null ? null : webWindow.getWebView_WebWindow();
                if (webView != null) {
                    webView.loadUrl("javascript:try{refreshLoginMsg('" + state + "');}catch(e){}");
                }
            }
        });
    }

    /** Drops the page; later calls of the page do nothing. */
    public void Releace() {
        webWindow = null;
        loadObserver = null;
        music = null;
    }

    /** The page's heading, sent after each page has loaded: it becomes the title. */
    @JavascriptInterface
    public void webSource(String heading) {
        KwWebWindowInterface window = webWindow;
        if (window != null && !TextUtils.isEmpty(heading)) {
            window.setTitle_WebWindow(heading.trim());
        }
    }

    /** "showloading" shows the loading view; other commands go to the page ("hideloading"). */
    @JavascriptInterface
    public void webCommand(final String cmd) {
        if ("showloading".equals(cmd)) {
            MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                @Override
                public void call() {
                    if (loadObserver != null) {
                        loadObserver.showLoad();
                    }
                }
            });
            return;
        }
        KwWebWindowInterface window = webWindow;
        if (window != null) {
            window.webCommand_WebWindow(cmd);
        }
    }

    /** The page asks for a login. */
    @JavascriptInterface
    public void jumpToLogin() {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                KwWebWindowInterface window = webWindow;
                if (window != null && window.getActivity_WebWindow() != null) {
                    DialogUtils.showLoginDialog(window.getActivity_WebWindow());
                }
            }
        });
    }

    /** The pay has gone through. */
    @JavascriptInterface
    public void vipPayFinished() {
        vipPayFinished = true;
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                DialogUtils.showVipPayFinishedDialog();
            }
        });
    }
}
