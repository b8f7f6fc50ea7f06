/*
 * Hosts a WebView payment page inside the app's fragment stack. onCreate reads the start URL,
 * title, log context and FAQ-link flag from the fragment bundle, then registers login and
 * account-binding observers that report login state to the page. onViewCreated builds the title
 * bar and sets up the WebView with MyWebViewClient and a KwJavaScriptInterfaceEx bridge exposed as
 * KuwoInterface; it then loads the page or, when offline, hides it. Bridge callbacks for title,
 * error and commands run through MessageManager.asyncRun. onDestroy detaches the observers,
 * releases the bridge and destroys the WebView, so the bridge and WebView exist only between
 * onViewCreated and onDestroy.
 */
package cn.zenrevik.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.KuwoUrl;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;
import cn.zenrevik.base.log.sevicelevel.bean.MusicBagLog.LogType;
import cn.zenrevik.base.log.sevicelevel.bean.MusicBagLog.PathFrom;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IBindAccountObserver;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.fragment.BaseKuwoFragment;
import cn.zenrevik.ui.fragment.FullScreenFragmentInterface;
import cn.zenrevik.ui.fragment.KwFragmentController;

import java.io.File;
import java.lang.reflect.Method;

/**
 * @Description webview 车载APP VIP支付组件
 */
@SuppressLint("NewApi")
public class WebPayFragment extends BaseKuwoFragment implements FullScreenFragmentInterface, KwWebWindowInterface,
        ShowLoadObserver {
    private static final String TAG = "WebPayFragment";

    /**
     * Start URL from the bundle key "key_url". loadUrl(String) overwrites it, and loadUrl() falls
     * back to it only when the WebView has no current URL.
     */
    private String url = null;
    private TextView tv_back_name;
    private TextView tv_back;
    /**
     * Default title, replaced by a non-empty "key_name" from the bundle and later by titles the
     * page sends through setTitle_WebWindow.
     */
    private String title = "车载VIP";
    /**
     * From the bundle key "key_show_questions"; when true, onViewCreated shows the two FAQ views.
     */
    private boolean showQuestions = false;
    TextView tvTitleView;

    private WebView webView = null;
    private View loadingView = null;
    private boolean feedWebView = true;
    KwJavaScriptInterfaceEx jsInterface;
    /**
     * Path of the photo file the most recent camera intent was told to write; each
     * createCameraIntent call makes a new one.
     */
    private String mCameraFilePath;
    public static int fTagIndex = 0;
    private static final Quality[] QUALITYS = new Quality[]{Quality.Q_AUTO, Quality.Q_LOW, Quality.Q_HIGH, Quality.Q_PERFECT,
            Quality.Q_LOSSLESS};

    private PathFrom pathFrom;
    private Music music;
    private String pagePsrc;
    /**
     * Sends the login result to the page as "1" for success or "0" for failure. It does nothing
     * while jsInterface is null, that is, before onViewCreated or after onDestroy.
     */
    private UserInfoMgrObserver userInfoObserver = new UserInfoMgrObserver() {
        @Override
        public void IUserInfoMgrObserver_OnLogin(boolean isSucceed, String uid, String sessionId) {
            if (jsInterface == null) {
                return;
            }
            if (isSucceed) {
                jsInterface.refreshWebLoginMsg("1");
            } else {
                jsInterface.refreshWebLoginMsg("0");
            }
        }
    };
    /**
     * A successful account bind reports the page as logged in with "1"; a failed bind changes
     * nothing.
     */
    private IBindAccountObserver bindAccountObserver = new IBindAccountObserver() {
        @Override
        public void onBindSucc() {
            if(jsInterface != null) {
                jsInterface.refreshWebLoginMsg("1");
            }
        }

        @Override
        public void onBindFail() {
        }
    };

    /**
     * Passes the content and top-bar layout resource ids to the base fragment's setters.
     */
    public WebPayFragment() {
        setLayoutContentId(2130968600);
        setLayoutTopId(2130968628);
    }

    /**
     * Creates a chooser {@link Intent} for picking an openable file, offering
     * the camera and the camcorder as initial choices.
     */
    private Intent createDefaultOpenableIntent() {

        // Create and return a chooser with the default OPENABLE
        // action including the camera and camcorder.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        // The camera and camcorder intents become the chooser's extra initial choices, while the
        // generic GET_CONTENT intent is its main target through EXTRA_INTENT.
        Intent chooser = createChooserIntent(createCameraIntent(),
                createCamcorderIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);

        return chooser;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // The varargs intents are listed ahead of the chooser's main target.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择要上传的文件");
        return chooser;
    }

    @SuppressLint("NewApi")
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Creates the DCIM/browser-photos folder if it is missing, then names the file by the
        // current time in milliseconds, e.g. .../browser-photos/<millis>.jpg, so repeated calls do
        // not reuse a path.
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * Without a network, only a toast is shown and the WebView is left as it is.
     */
    private void doRefresh() {
        if (NetworkStateUtil.isAvaliable()) {
            loadUrl();
        } else {
            ToastUtil.show(getString(2131165227));
        }
    }

    /**
     * Repeats whatever the WebView currently shows and falls back to the stored start URL only
     * when the WebView has no URL yet. Each load through here also logs a music-bag PageFrom event
     * with the bundle's pathFrom and music.
     */
    final void loadUrl() {
        // Returns without loading once the fragment has no activity or is detached.
        if (getActivity() == null || isDetached()) {
            return;
        }
        String url = null;
        if (webView != null)
            url = webView.getUrl();
        if (TextUtils.isEmpty(url))
            url = this.url;
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
            webView.requestFocus();
            ServiceLogUtils.logMusicBagEvent(LogType.PageFrom, pathFrom, music);
        }
    }

    /**
     * Unlike loadUrl(), this replaces the stored start URL, so a later loadUrl() with an empty
     * WebView URL goes to the new page. It logs no event.
     */
    private void loadUrl(String url) {
        if (getActivity() == null || isDetached()) {
            return;
        }
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            this.url = url;
            webView.loadUrl(url);
            webView.requestFocus();
        }
    }

    final void setTitleEx(String title) {
        this.title = title;
    }

    /**
     * Hides both the page and the loading view; a later loadUrl makes the WebView visible again.
     */
    final void showError() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    final void showLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void webViewReload() {
        if (getActivity() == null || isDetached()) {
            return;
        }
        if (webView != null) {
            if (TextUtils.isEmpty(webView.getUrl()))
                return;
            webView.setVisibility(View.VISIBLE);
            webView.reload();
            webView.requestFocus();
        }
    }

    /**
     * Reached through the ShowLoadObserver role the bridge receives in onViewCreated, letting the
     * page hide the loading view.
     */
    @Override
    public void cancelLoad() {
        showLoading(false);
    }

    /**
     * Public entry point that loads a given URL and makes it the new start URL; offline it only
     * shows the same toast as doRefresh().
     */
    public void doRefresh(String url) {
        if (NetworkStateUtil.isAvaliable()) {
            loadUrl(url);
        } else {
            ToastUtil.show(getString(2131165227));
        }
    }

    @Override
    public Activity getActivity_WebWindow() {
        return this.getActivity();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void setResume_Reload(boolean isResume) {

    }

    @Override
    public WebView getWebView_WebWindow() {
        return webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there is no bundle, the defaults stay: no URL, the built-in title, no path or
        // music, and no FAQ views.
        Bundle bundle = getKuwoBundle();
        if (bundle != null) {
            url = bundle.getString("key_url");
            String title = bundle.getString("key_name");
            if (!TextUtils.isEmpty(title))
                this.title = title;
            pathFrom = (PathFrom) bundle.getSerializable("key_musicbag_path_from");
            music = (Music) bundle.getSerializable("key_musicbag_music");
            showQuestions = bundle.getBoolean("key_show_questions");
        }
        // Attached here and detached in onDestroy, so the observers also live while no view
        // exists; each one checks jsInterface for null.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERINFO, userInfoObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_BIND_ACCOUNT,bindAccountObserver);
    }

    @Override
    public void onDestroy() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERINFO, userInfoObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_BIND_ACCOUNT,bindAccountObserver);
        loadingView = null;
        // The bridge's load observer and window both point back at this fragment, so they are
        // cleared before the WebView is destroyed. Setting jsInterface to null also stops the
        // observers from forwarding.
        if (jsInterface != null) {
            jsInterface.Releace();
            jsInterface.setLoadObserver(null);
            jsInterface.setWebWindow(null);
            jsInterface = null;
        }
        if (null != webView) {
            // Any Throwable from setLayerType is swallowed, so removeAllViews and destroy still
            // run.
            try {
                webView.setLayerType(View.LAYER_TYPE_NONE, null);
            } catch (Throwable e) {
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key. MENU is always consumed. BACK is consumed only while
        // the bridge reports the payment as unfinished and the WebView has history to go back to.
        // Otherwise BACK is left for the caller to handle.
        boolean dealed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                dealed = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                if (jsInterface != null && !jsInterface.isVipPayFinished()) {
                    if (webView != null && webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
                        webView.goBack();
                        dealed = true;
                    }
                }
                break;
        }
        return dealed;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // onPause and onResume are looked up by reflection. Any exception, such as a
            // NullPointerException when webView is null, is printed and otherwise ignored.
            Method onPause = webView.getClass().getMethod("onPause", new Class[]{});
            onPause.invoke(webView, new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Method onResume = webView.getClass().getMethod("onResume", new Class[]{});
            onResume.invoke(webView, new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // A WebView left from an earlier view is torn down, as in onDestroy, before this layout's
        // WebView is taken.
        if (null != webView) {
            try {
                webView.setLayerType(View.LAYER_TYPE_NONE, null);
            } catch (Throwable e) {
            }
            webView.removeAllViews();
            webView.destroy();
            webView.destroy();
            webView = null;
        }
        tv_back_name = (TextView) root.findViewById(2131427517);
        // Title-bar texts take their colour from the current skin.
        tv_back_name.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
        tv_back_name.setOnClickListener(mOnClickListener);
        tv_back = (TextView) root.findViewById(2131427444);
        tv_back.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
        tv_back.setOnClickListener(mOnClickListener);
        tvTitleView = (TextView) root.findViewById(2131427518);
        tvTitleView.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
        tvTitleView.setText(title);

        // Both FAQ views share the click listener's FAQ case.
        if (showQuestions) {
            TextView questionView = (TextView) root.findViewById(2131427521);
            TextView questionTips = (TextView) root.findViewById(2131427522);
            questionView.setVisibility(View.VISIBLE);
            questionView.setOnClickListener(mOnClickListener);
            questionView.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
            questionTips.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
            questionTips.setVisibility(View.VISIBLE);
            questionTips.setOnClickListener(mOnClickListener);
        }

        webView = (WebView) root.findViewById(2131427469);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new MyWebViewClient(this));
        String UserAgent = webView.getSettings().getUserAgentString();
        // The page sees the default user agent with "/ kuwopage" appended. JavaScript must be on
        // for the KuwoInterface bridge and for the script MyWebViewClient injects.
        webView.getSettings().setUserAgentString(UserAgent + "/ kuwopage");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);

        // Downloads are not handled in the app. The URL goes to whatever activity handles
        // ACTION_VIEW, and a failure such as no matching app is only printed.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                LogMgr.log(TAG, "onDownloadStart:" + url);
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // The bridge gets the same psrc, path and music context used for logging, and this
        // fragment as its window and load observer. It is exposed to page scripts as
        // window.KuwoInterface, the name the script injected by MyWebViewClient calls.
        jsInterface = new KwJavaScriptInterfaceEx(this);
        jsInterface.setPsrc(pagePsrc);
        jsInterface.setPathFrom(pathFrom);
        jsInterface.setMusic(music);
        jsInterface.setLoadObserver(this);
        webView.addJavascriptInterface(jsInterface, "KuwoInterface");
        // Set before the first load so that MyWebViewClient's showLoading calls find the loading
        // view; before this they do nothing.
        loadingView = root.findViewById(2131427470);
        // An offline start hides both views instead of trying to load.
        if (!NetworkStateUtil.isAvaliable()) {
            showError();
        } else {
            loadUrl();
        }
    }


    @Override
    public void onWebError_WebWindow() {
        // Bridge callbacks go through MessageManager.asyncRun rather than changing views directly
        // in the caller.
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {

            @Override
            public void call() {
                showError();
            }
        });
    }


    @Override
    public void setTitle_WebWindow(final String title) {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {

            @Override
            public void call() {
                // Stores the title as well as showing it, so the field matches the title bar.
                setTitleEx(title);
                tvTitleView.setText(title);
            }
        });
    }

    @Override
    public void showDialogEx(String title, String msg) {

    }

    @Override
    public void webCommand_WebWindow(String cmd) {
        // Only "hideloading" is acted on; empty and other commands are ignored.
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        if ("hideloading".equals(cmd)) {
            MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                @Override
                public void call() {
                    showLoading(false);
                }
            });
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both back views pop the fragment stack. Both FAQ views open the FAQ page, whose
            // address is passed through KuwoUrl.applyServerHost before the jump.
            switch (v.getId()) {
                case 2131427444://返回键
                case 2131427517:
                    KwFragmentController.getInstance().back();
                    break;
                case 2131427521: //常见问题
                case 2131427522:
                    StringBuilder url = new StringBuilder();
                    url.append("http://car-vip.example/").append("Car_Pay/faq.html");
                    JumpUtils.JumpToCommonQuestions(KuwoUrl.applyServerHost(url.toString()));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lets the bridge show the loading view again through ShowLoadObserver.
     */
    @Override
    public void showLoad() {
        showLoading(true);
    }

}
