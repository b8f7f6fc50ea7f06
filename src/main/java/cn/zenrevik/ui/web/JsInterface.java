package cn.zenrevik.ui.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.mod.userinfo.UserInfoHelper;

/**
 * The bridge of the login dialog's scan page ("KuwoInterface"). When the phone has confirmed the
 * scan, the page hands over the uid and session of the account; they are stored as the app's
 * login and checked with the account server by an auto login.
 */
public class JsInterface {
    private final MainActivity activity;

    public JsInterface(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void loginSuccess(final String uid, final String sid) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sid) || activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UserInfoHelper.isLogin()) {
                    return;
                }
                ConfMgr.setStringValue("", "login_uid", uid, false);
                ConfMgr.setStringValue("", "login_sid", sid, false);
                UserInfoHelper.autoLogin();
            }
        });
    }
}
