package cn.zenrevik.mod.userinfo;

import android.text.TextUtils;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;
import cn.zenrevik.mod.vipnew.VipFlowHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the account server's answer to a login (account, phone or auto login). The answer is JSON:
 * {"result":"ok","uid":N,"sid":"...","username":"...","nickname":"...","phone":"...","vip":[...]}
 * or {"result":"fail","errno":"N","msg":"..."}.
 * <p>
 * On success the manager's user becomes STATE_LOGIN and its uid and session are stored (config
 * login_uid / login_sid) for the auto login of the next start; then the user's VIP state is read
 * from the billing server. Observers get IUserInfoMgrObserver_OnLogin, then _FreshUserVip.
 * An auto login the server could not be reached for leaves the stored login (STATE_LOGIN_OFFLINE).
 */
public class LoginResultHandler implements UserThread.ResultHandler {
    private static final String TAG = "LoginResultHandler";

    private final UserInfo user;
    private final int type;

    public LoginResultHandler(UserInfo user, int type) {
        this.user = user;
        this.type = type;
    }

    @Override
    public void onStart() {
        ModMgr.getUserInfoMgr().getUserInfo().setLoginState(UserInfo.STATE_LOGGING);
    }

    @Override
    public void onResult(HttpResult result) {
        IUserInfoMgr mgr = ModMgr.getUserInfoMgr();
        UserInfo current = mgr.getUserInfo();
        if (result == null || !result.isOk() || result.getDataString() == null) {
            current.setLoginState(type == UserInfo.LOGIN_TYPE_AUTO ? UserInfo.STATE_LOGIN_OFFLINE : UserInfo.STATE_LOGOUT);
            notifyLogin(false, "网络连接失败，请稍后重试", "-1");
            return;
        }
        JSONObject answer;
        try {
            answer = new JSONObject(result.getDataString());
        } catch (JSONException e) {
            LogMgr.e(TAG, "bad answer: " + result.getDataString());
            current.setLoginState(UserInfo.STATE_LOGOUT);
            notifyLogin(false, "登录失败", "-1");
            return;
        }
        if (!"ok".equals(answer.optString("result"))) {
            current.setLoginState(UserInfo.STATE_LOGOUT);
            if (type == UserInfo.LOGIN_TYPE_AUTO) {
                // the stored session was refused: the next start does not try it again
                ConfMgr.setStringValue("", "login_sid", "", false);
            }
            notifyLogin(false, answer.optString("msg", "登录失败"), answer.optString("errno", "-1"));
            return;
        }
        current.setUid(answer.optInt("uid"));
        current.setSessionId(answer.optString("sid"));
        String userName = answer.optString("username");
        if (!TextUtils.isEmpty(userName)) {
            current.setUserName(userName);
        } else if (user != null && !TextUtils.isEmpty(user.getUserName())) {
            current.setUserName(user.getUserName());
        }
        current.setNickName(answer.optString("nickname", current.getUserName()));
        if (user != null && type == UserInfo.LOGIN_TYPE_LOGIN_MOBILE) {
            current.setPhoneNum(user.getPhoneNum());
        }
        if (!TextUtils.isEmpty(answer.optString("phone"))) {
            current.setPhoneNum(answer.optString("phone"));
        }
        current.setTag(UserInfo.TAG_LOGIN);
        mgr.setLoginVipList(VipFlowHelper.parseVipList(answer.optJSONArray("vip")));
        current.setLoginState(UserInfo.STATE_LOGIN);
        ConfMgr.setStringValue("", "login_uid", String.valueOf(current.getUid()), false);
        ConfMgr.setStringValue("", "login_sid", current.getSessionId(), false);
        ConfMgr.setStringValue("", "login_nickname", current.getNickName(), false);
        ConfMgr.setBooleanValue("", "login_auto_login", true, false);
        notifyLogin(true, "", "");

        VipFlowHelper.getInstance().requestVipInfo(current);
        ModMgr.getVipMgr().syncBalance(mgr);
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
            @Override
            public void call() {
                ((IUserInfoMgrObserver) this.ob).IUserInfoMgrObserver_FreshUserVip();
            }
        });
    }

    private void notifyLogin(final boolean success, final String msg, final String errorNo) {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
            @Override
            public void call() {
                ((IUserInfoMgrObserver) this.ob).IUserInfoMgrObserver_OnLogin(success, msg, errorNo);
            }
        });
    }
}
