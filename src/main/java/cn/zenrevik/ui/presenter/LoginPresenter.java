package cn.zenrevik.ui.presenter;

import android.content.Context;
import android.text.TextUtils;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpNotify;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.userinfo.UserInfoHelper;
import cn.zenrevik.ui.view.ILoginView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login page's logic: account and password login, and phone login with a code the server
 * sends. It checks what was typed, then hands the login to the account module; the result comes
 * on OBSERVER_USERINFO to the page.
 * <p>
 * A code request is answered with JSON {"result":"ok","token":"..."} (the token goes with the
 * phone login) or {"result":"fail","msg":"..."}.
 */
public class LoginPresenter {
    private final ILoginView view;
    private final Context context;
    private String phoneToken;
    private String tokenPhone;

    public LoginPresenter(ILoginView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /** The name of the last login that was to be remembered, "" when none. */
    public String loadLastLoginName() {
        return ConfMgr.getStringValue("", "login_last_name", "");
    }

    /** Account and password login. */
    public void Login() {
        String name = view.getLoginName();
        String psw = view.getLoginPsw();
        if (TextUtils.isEmpty(name)) {
            view.showToast("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(psw)) {
            view.showToast("请输入密码");
            return;
        }
        if (!checkLogin()) {
            return;
        }
        ConfMgr.setStringValue("", "login_last_name", view.remberPsw() ? name : "", false);
        view.showProgress("正在登录...");
        UserInfoHelper.login(name, psw);
    }

    /** Phone login with the code sent to the phone. */
    public void regist() {
        String phone = view.getPhoneNum();
        String code = view.getMsgCode();
        if (!isPhoneNum(phone)) {
            view.showToast("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            view.showToast("请输入验证码");
            return;
        }
        if (!view.accept()) {
            view.showToast("请先同意用户协议");
            return;
        }
        if (TextUtils.isEmpty(phoneToken) || !phone.equals(tokenPhone)) {
            view.showToast("请先获取验证码");
            return;
        }
        if (!checkLogin()) {
            return;
        }
        UserInfo user = new UserInfo();
        user.setPhoneNum(phone);
        user.setPhoneCode(code);
        user.setPhoneToken(phoneToken);
        view.showProgress("正在登录...");
        ModMgr.getUserInfoMgr().loginByMobile(user);
    }

    /** Asks the server to send a login code to the typed phone number. */
    public void getMessageCode() {
        final String phone = view.getPhoneNum();
        if (!isPhoneNum(phone)) {
            view.showToast("请输入正确的手机号");
            return;
        }
        if (!NetworkStateUtil.isAvaliable()) {
            view.showToast("没有联网，暂时不能使用哦");
            return;
        }
        view.startTimeCountDown();
        ModMgr.getUserInfoMgr().sendPhoneCode(phone, new HttpNotify() {
            @Override
            public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
                String msg = "验证码发送失败";
                try {
                    JSONObject answer = new JSONObject(result.getDataString());
                    if ("ok".equals(answer.optString("result"))) {
                        phoneToken = answer.optString("token");
                        tokenPhone = phone;
                        view.showToast("验证码已发送");
                        return;
                    }
                    msg = answer.optString("msg", msg);
                } catch (JSONException | NullPointerException e) {
                    // not an answer of the server: msg stays
                }
                view.showToast(msg);
            }

            @Override
            public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
                view.showToast("验证码发送失败，请检查网络");
            }
        });
    }

    public void forgetPsw() {
        view.showForgetPswDialog();
    }

    private boolean checkLogin() {
        if (UserInfoHelper.isLogin()) {
            view.showToast("已登录");
            return false;
        }
        if (!NetworkStateUtil.isAvaliable()) {
            view.showToast("没有联网，暂时不能使用哦");
            return false;
        }
        return true;
    }

    /** Eleven digits starting with 1. */
    private static boolean isPhoneNum(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
