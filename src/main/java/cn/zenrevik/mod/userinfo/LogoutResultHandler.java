package cn.zenrevik.mod.userinfo;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the account server's answer to a logout ({"result":"ok"} or {"result":"fail","msg":...}).
 * The user is logged out here whatever the answer: its uid, session and names are dropped and
 * so is the stored login; observers get IUserInfoMgrObserver_OnLogout(success, msg, type).
 */
public class LogoutResultHandler implements UserThread.ResultHandler {
    private final UserInfo user;
    private final int type;

    public LogoutResultHandler(UserInfo user, int type) {
        this.user = user;
        this.type = type;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResult(HttpResult result) {
        boolean success = false;
        String msg = "网络连接失败";
        if (result != null && result.isOk() && result.getDataString() != null) {
            try {
                JSONObject answer = new JSONObject(result.getDataString());
                success = "ok".equals(answer.optString("result"));
                msg = answer.optString("msg", "");
            } catch (JSONException e) {
                msg = "退出登录失败";
            }
        }
        user.setUid(0);
        user.setSessionId(null);
        user.setNickName(null);
        user.setTag(null);
        user.setLoginState(UserInfo.STATE_LOGOUT);
        ConfMgr.setStringValue("", "login_uid", "", false);
        ConfMgr.setStringValue("", "login_sid", "", false);
        ConfMgr.setStringValue("", "login_nickname", "", false);
        ConfMgr.setBooleanValue("", "login_auto_login", false, false);
        final boolean ok = success;
        final String message = msg;
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
            @Override
            public void call() {
                ((IUserInfoMgrObserver) this.ob).IUserInfoMgrObserver_OnLogout(ok, message, type);
            }
        });
    }
}
