/*
 * A modal dialog with three swipeable pages: a web page loaded from a built login URL, an
 * account/password form and a phone-number registration form. It also serves as the view for
 * LoginPresenter, which reads the inputs through the getters and reports back through the
 * show/hide methods. Every constructor runs setView, which sizes the window, wires the tab labels
 * and places the cursor, then calls initViewPager to build the pages and initView to bind widgets
 * and start loading the web page. Swipes and tab clicks both go through onPageSelected, which
 * moves the cursor and recolors the tabs using the shared currIndex. Login results arrive through
 * an observer that is registered only while the dialog is attached to its window.
 */
package cn.zenrevik.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrevik.base.config.KuwoUrl;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.StateUtils;
import cn.zenrevik.ui.StateUtils.OnScreenClickListener;
import cn.zenrevik.ui.presenter.LoginPresenter;
import cn.zenrevik.ui.view.ClearEditText;
import cn.zenrevik.ui.view.ILoginView;
import cn.zenrevik.ui.view.VerificationCodeView;
import cn.zenrevik.ui.web.JsInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ILoginView so the presenter never touches widgets directly, and OnScreenClickListener
 * so a tap on the scan page's state view can reload the page.
 */
public class MobieLoginDialog extends Dialog implements OnScreenClickListener, ILoginView {
    /**
     * Ends with "?" because creatScanUrl appends the query parameters straight after it without
     * adding a separator.
     */
    private final String loginUrl = "https://login.example/2000002/code.html?";
    LoginPresenter loginPresenter;
    TextView loginTab;
    TextView sacnTab;
    TextView registTab;
    private View sacnView;
    private View loginView;
    private View registView;
    private List<View> views;

    private TextView btnLogin;
    private TextView tvRemberPsw;
    private TextView tvForgetPsw;
    private ClearEditText edtLoginName;
    private ClearEditText edtLoginPsw;
    ImageView chkRemberPsw;
    ImageView chkAccept;

    private ClearEditText edtPhoneNum;
    private VerificationCodeView btnGetMsgCode;
    private ClearEditText edtMsgCode;
    private TextView btnRegist;

    private List<View> listViews;
    View cursor;
    ViewPager mPager;// 页卡内容
    /**
     * Left margin in pixels that centers the cursor under the first tab; computed in setView and
     * reused by the page-change listener.
     */
    int offset = 0;// 动画图片偏移量
    /**
     * Index of the page the cursor currently sits under; onPageSelected reads it as the
     * animation's origin before overwriting it.
     */
    int currIndex = 0;// 当前页卡编号
    /**
     * Cursor width in pixels, read from a dimension resource in setView.
     */
    int bitmapWidth;
    WebView webview;
    /**
     * Created on the first showProgress call and reused afterwards, so one progress window serves
     * every request.
     */
    ProgressDialog progressDialog = null;
    /**
     * Bound to the scan page in initViewPager; initView's page-finished callback relies on it
     * already existing.
     */
    protected StateUtils stateUtils = null;

    public MobieLoginDialog(Context context) {
        super(context);
        setView();
    }

    public MobieLoginDialog(Context context, int theme) {
        super(context, theme);
        setView();
    }

    protected MobieLoginDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setView();
    }

    /**
     * Builds the query string by plain concatenation, with values appended as they are. Spaces are
     * removed from the device model, so "Pixel 3" becomes "devType=Pixel3". An empty app uid is
     * sent as dev_id=0. The resolution goes out as width*height, for example
     * devResolution=1280*720.
     */
    private String creatScanUrl() {
        String webUrl = loginUrl;
        String model = Build.MODEL.contains(" ") ? Build.MODEL.replaceAll(" ", "") : Build.MODEL;
        String dev_id = App.getAppUid();// 用户id
        if (TextUtils.isEmpty(dev_id)) {
            dev_id = "0";
        }
        String dev_name = DeviceUtils.VERSION_NAME;// 版本号
        String urlencode = "0";
        String src = DeviceUtils.INSTALL_SOURCE;// 来源
        String packageName = DeviceUtils.PACKAGE_NAME;
        String packageSign = DeviceUtils.SIGN;
        String devResolution = "&devResolution=" + DeviceUtils.WIDTH + "*" + DeviceUtils.HEIGHT;
        String from = "android_car";
        String sx = DeviceUtils.getKsingSecretKey();
        String dev_type = "&devType=" + model;
        String version = "&version=" + DeviceUtils.VERSION_CODE;
        return webUrl + "dev_id=" + dev_id + "&dev_name=" + dev_name + "&urlencode=" + urlencode + "&src=" + src + "&packageName=" + packageName
                + "&packageSign=" + packageSign + devResolution
                + "&from=" + from + dev_type + "&sx=" + sx + version;
    }

    /**
     * Must run after initViewPager, because it looks up widgets inside loginView, registView and
     * sacnView and uses stateUtils from inside the WebViewClient.
     */
    private void initView() {
        // The presenter receives this dialog as its ILoginView, so its calls come back to the
        // getters and show methods below.
        loginPresenter = new LoginPresenter(this, getContext());
        edtLoginName = (ClearEditText) loginView.findViewById(R.id.edt_account);
        edtLoginPsw = (ClearEditText) loginView.findViewById(R.id.edt_pswd);
        btnLogin = (TextView) loginView.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(onClickListener);
        chkRemberPsw = (ImageView) loginView.findViewById(R.id.chk_item);
        // "Remember password" starts checked; remberPsw reports this selected state to the
        // presenter.
        chkRemberPsw.setSelected(true);
        chkRemberPsw.setOnClickListener(onClickListener);
        tvRemberPsw = (TextView) loginView.findViewById(R.id.remberPsw);
        tvRemberPsw.setOnClickListener(onClickListener);
        tvForgetPsw = (TextView) loginView.findViewById(R.id.forgetPsw);
        tvForgetPsw.setOnClickListener(onClickListener);

        edtPhoneNum = (ClearEditText) registView.findViewById(R.id.edt_phoneNum);
        edtMsgCode = (ClearEditText) registView.findViewById(R.id.edt_msgCode);
        btnRegist = (TextView) registView.findViewById(R.id.btn_regist);
        btnRegist.setOnClickListener(onClickListener);
        btnGetMsgCode = (VerificationCodeView) registView.findViewById(R.id.btn_getVerificationCode);
        btnGetMsgCode.setOnClickListener(onClickListener);
        chkAccept = (ImageView) registView.findViewById(R.id.chk_isAccept);
        chkAccept.setOnClickListener(onClickListener);

        // Pre-fills the account field with the name the presenter saved last time, and leaves the
        // field empty when none was saved.
        String lastLoginName = loginPresenter.loadLastLoginName();
        if (!TextUtils.isEmpty(lastLoginName)) {
            edtLoginName.setText(lastLoginName);
        }

        webview = (WebView) sacnView.findViewById(R.id.webview);
        WebSettings ws = webview.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setLoadWithOverviewMode(true);
        // Appends a marker to the default user agent so the loaded page can tell it is running
        // inside this app.
        ws.setUserAgentString(ws.getUserAgentString() + "/ " + "kuwopage");
        // Exposes the JsInterface object to the page's scripts under the name KuwoInterface.
        webview.addJavascriptInterface(new JsInterface(MainActivity.getInstance()),
                "KuwoInterface");
        webview.loadUrl(KuwoUrl.applyServerHost(creatScanUrl()));
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clears the state overlay that covers the page once loading ends; onScreenClick
                // reloads the same URL later.
                stateUtils.hideStateView();
            }
        });
        // Progress updates are received but ignored; the only loading feedback is the state view.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * The order of views.add fixes the page indexes: 0 is the web page, 1 is login and 2 is
     * registration. TabClickListener and onPageSelected use the same indexes.
     */
    private void initViewPager(View view) {
        mPager = (ViewPager) view.findViewById(R.id.viewPager);
        views = new ArrayList<>();
        sacnView = View.inflate(getContext(), R.layout.pager_sacn, null);
        // The dialog itself is passed as the click listener, so a tap on this state view ends up
        // in onScreenClick.
        stateUtils = new StateUtils(sacnView, this);
        loginView = View.inflate(getContext(), R.layout.pager_login, null);
        registView = View.inflate(getContext(), R.layout.pager_regist, null);
        views.add(sacnView);
        views.add(loginView);
        views.add(registView);
        LoginPageAdapter mPagerAdapter = new LoginPageAdapter(views, getContext());
        mPager.setAdapter(mPagerAdapter);
        // Page 0 is shown first, which matches currIndex's initial value and the cursor's initial
        // margin.
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(new LoginOnPageChangeListener());
    }

    private void setView() {
        Context mContext = getContext();
        View dialogView = View.inflate(mContext, R.layout.dialog_login_view, null);
        // Makes the window background transparent so only the inflated layout is drawn at the
        // fixed size set below.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int dialogWidth = mContext.getResources().getDimensionPixelSize(R.dimen.mobile_login_dialog_width);
        int dialogHeight = mContext.getResources().getDimensionPixelSize(R.dimen.mobile_login_dialog_height);
        setContentView(dialogView, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));

        sacnTab = (TextView) dialogView.findViewById(R.id.sacn_text);
        loginTab = (TextView) dialogView.findViewById(R.id.login_text);
        registTab = (TextView) dialogView.findViewById(R.id.regist_text);
        loginTab.setOnClickListener(new TabClickListener(1));
        registTab.setOnClickListener(new TabClickListener(2));
        sacnTab.setOnClickListener(new TabClickListener(0));
        // Looked up through the dialog because setContentView has already attached dialogView.
        cursor = findViewById(R.id.cursor);
        bitmapWidth = mContext.getResources().getDimensionPixelSize(R.dimen.mobile_login_cursor_iconWeight);
        // The dialog width is split into three equal tab slots. For example, with a width of 900
        // and a cursor of 60, the offset is (300 - 60) / 2 = 120.
        offset = (dialogWidth / 3 - bitmapWidth) / 2;// 游标在每个页签内居中时的左侧偏移量
        LinearLayout mTabHost = (LinearLayout) findViewById(R.id.mTabHost);
        LinearLayout.LayoutParams lp_1 = (LinearLayout.LayoutParams) cursor.getLayoutParams();
        // Sets the cursor's resting position; the translate animations later move it relative to
        // this laid-out place.
        lp_1.setMargins(offset, 0, 0, 0);

        initViewPager(dialogView);
        initView();
    }

    /**
     * One listener is shared by every clickable widget and dispatches on the view id. As a field
     * initializer it already exists when initView attaches it during the constructor.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login:
                    loginPresenter.Login();
                    break;
                case R.id.remberPsw:
                // The label and the checkbox image both toggle the same selected state.
                case R.id.chk_item:
                    chkRemberPsw.setSelected(!chkRemberPsw.isSelected());
                    break;
                case R.id.chk_isAccept:
                    chkAccept.setSelected(!chkAccept.isSelected());
                    break;
                case R.id.btn_regist:
                    loginPresenter.regist();
                    break;
                case R.id.btn_getVerificationCode:
                    loginPresenter.getMessageCode();
                    break;
                case R.id.forgetPsw:
                    loginPresenter.forgetPsw();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public String getPhoneNum() {
        // Each getter trims the field's text, so input that is only spaces reaches the presenter
        // as an empty string.
        return edtPhoneNum.getText().toString().trim();
    }

    @Override
    public boolean accept() {
        return chkAccept.isSelected();
    }

    @Override
    public void startTimeCountDown() {
        // Starts the countdown on the verification-code button; onDetachedFromWindow cancels it.
        btnGetMsgCode.start();
    }

    @Override
    public String getLoginName() {
        return edtLoginName.getText().toString().trim();
    }

    @Override
    public String getLoginPsw() {
        return edtLoginPsw.getText().toString().trim();
    }

    @Override
    public String getMsgCode() {
        return edtMsgCode.getText().toString().trim();
    }

    /**
     * Keeps all three pages inflated for the dialog's whole life. instantiateItem only attaches
     * the existing view and destroyItem only detaches it, so typed text survives swiping away and
     * back.
     */
    public class LoginPageAdapter extends PagerAdapter {
        private List<View> pageViews;
        private Context context;

        public LoginPageAdapter(List<View> pageViews, Context context) {
            this.pageViews = pageViews;
            this.context = context;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pageViews.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * one is the distance between neighbouring tab slots and two is twice that. With offset 120
     * and a cursor of 60, one = 120 * 2 + 60 = 300 (a third of 900) and two = 600.
     */
    public class LoginOnPageChangeListener implements ViewPager.OnPageChangeListener {
        int one;
        int two;

        public LoginOnPageChangeListener() {
            one = offset * 2 + bitmapWidth;
            two = one * 2;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Picks the animation's start and end x from the previous page (currIndex) and the new
         * one, highlights the selected tab in white and resets the other two tabs to the normal
         * color.
         */
        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            switch (arg0) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    sacnTab.setTextColor(
                            getContext().getResources().getColor(R.color.white));
                    loginTab.setTextColor(
                            getContext().getResources().getColor(R.color.radio_text_normal));
                    registTab.setTextColor(
                            getContext().getResources().getColor(R.color.radio_text_normal));
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    sacnTab.setTextColor(
                            getContext().getResources().getColor(R.color.radio_text_normal));
                    loginTab.setTextColor(
                            getContext().getResources().getColor(R.color.white));
                    registTab.setTextColor(
                            getContext().getResources().getColor(R.color.radio_text_normal));
                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }
                    sacnTab.setTextColor(
                            getContext().getResources().getColor(R.color.radio_text_normal));
                    loginTab.setTextColor(
                            getContext().getResources().getColor(R.color.radio_text_normal));
                    registTab.setTextColor(
                            getContext().getResources().getColor(R.color.white));
                    break;
            }
            // Updated before the animation starts, so the next selection measures from this page.
            currIndex = arg0;
            // Without fillAfter the cursor would jump back to its laid-out place when the 100 ms
            // animation ends.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(100);
            cursor.startAnimation(animation);
        }
    }

    /**
     * Holds a fixed page index. setCurrentItem fires onPageSelected when the page changes, so a
     * tab click and a swipe share the same cursor and color update.
     */
    public class TabClickListener implements View.OnClickListener {
        int page = 0;

        public TabClickListener(int page) {
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(page);
        }
    }

    /**
     * Handles login results while the dialog is attached: any progress window is closed, a
     * successful login dismisses this dialog, and a failure shows the server's message as a toast.
     */
    private UserInfoMgrObserver userInfoMgrObserver = new UserInfoMgrObserver() {
        @Override
        public void IUserInfoMgrObserver_OnLogin(boolean success, String ret, String errorNo) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (success) {
                if (MobieLoginDialog.this.isShowing()) {
                    MobieLoginDialog.this.dismiss();
                }
            } else {
                // Replaces one specific combination of error number "1" and server text with a
                // fixed toast; every other failure shows ret as it is.
                if (errorNo.equals("1") && "参数错误".equals(ret)) {
                    showToast("账号或验证码错误");
                } else {
                    showToast(ret);
                }
            }
        }
    };

    @Override
    public boolean remberPsw() {
        return chkRemberPsw.isSelected();
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showDefault(msg);
    }

    /**
     * Repeated calls reuse the single ProgressDialog and only change its message.
     */
    @Override
    public void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext(), AlertDialog.THEME_TRADITIONAL);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showForgetPswDialog() {
        // One-button notice whose button only closes the notice; the login dialog stays open.
        DialogUtils.showSimpleWhiteDialog(getContext(), "乐听提示", "请登录手机版乐听进行密码重置", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and removed in onDetachedFromWindow, so login results reach the observer
        // only while the dialog is on screen.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERINFO, userInfoMgrObserver);
    }

    @Override
    public void onDetachedFromWindow() {
        // Detaches the observer, stops the code countdown and releases the WebView when the dialog
        // leaves the window.
        super.onDetachedFromWindow();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERINFO, userInfoMgrObserver);
        if (btnGetMsgCode != null) {
            btnGetMsgCode.cancel();
        }
        if (webview != null) {
            // Any Throwable from resetting the layer type is swallowed, so the teardown below
            // always runs.
            try {
                webview.setLayerType(View.LAYER_TYPE_NONE, null);
            } catch (Throwable throwable) {

            }

            webview.removeAllViews();
            webview.destroy();
            // Nulling the reference makes a second detach skip this block instead of destroying
            // the WebView again.
            webview = null;
        }
    }

    /**
     * Called when the scan page's state view is tapped. It shows the WebView again and reloads a
     * freshly built URL, so the current app uid and device values are sent.
     */
    @Override
    public void onScreenClick() {
        webview.setVisibility(View.VISIBLE);
        webview.loadUrl(KuwoUrl.applyServerHost(creatScanUrl()));
    }
}
