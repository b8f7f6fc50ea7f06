package cn.zenrevik.mod.userinfo;

import android.text.TextUtils;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.core.modulemgr.ModMgr;

/**
 * Short forms of the account module's calls for the pages.
 */
public class UserInfoHelper {

    /** Logs in with user name and password; the result comes on OBSERVER_USERINFO. */
    public static void login(String userName, String password) {
        UserInfo user = new UserInfo();
        user.setUserName(userName);
        user.setPassword(password);
        ModMgr.getUserInfoMgr().loginByAccount(user);
    }

    /** A user is logged in (also one whose stored login waits to be checked again). */
    public static boolean isLogin() {
        int state = ModMgr.getUserInfoMgr().getLoginState();
        return state == UserInfo.STATE_LOGIN || state == UserInfo.STATE_LOGIN_OFFLINE;
    }

    /**
     * Logs in again with the uid and session stored by the last login (config login_uid /
     * login_sid); does nothing when none is stored.
     */
    public static void autoLogin() {
        String sid = ConfMgr.getStringValue("", "login_sid", "");
        int uid = StringUtils.String2Int(ConfMgr.getStringValue("", "login_uid", "0"), 0);
        if (TextUtils.isEmpty(sid) || uid <= 0) {
            return;
        }
        IUserInfoMgr mgr = ModMgr.getUserInfoMgr();
        UserInfo user = mgr.getUserInfo();
        user.setUid(uid);
        user.setSessionId(sid);
        user.setNickName(ConfMgr.getStringValue("", "login_nickname", ""));
        mgr.autoLogin();
    }
}
