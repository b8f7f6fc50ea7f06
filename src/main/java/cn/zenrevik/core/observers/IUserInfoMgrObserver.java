package cn.zenrevik.core.observers;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.core.messagemgr.IObserverBase;

/**
 * Account events, sent on MessageID.OBSERVER_USERINFO.
 */
public interface IUserInfoMgrObserver extends IObserverBase {
    /**
     * The result of a login; on failure msg is the server's text and errorNo its error number.
     */
    void IUserInfoMgrObserver_OnLogin(boolean success, String msg, String errorNo);

    void IUserInfoMgrObserver_OnLogout(boolean success, String msg, int type);

    void IUserInfoMgrObserver_OnSendRegSms(boolean success, String msg, String path);

    void IUserInfoMgrObserver_OnReg(boolean success, String msg, String path);

    void IUserInfoMgrObserver_OnUserStatusChange(boolean forceLogin, String msg);

    void IUserInfoMgrObserver_CacheCompletly(UserInfo userInfo);

    void IUserInfoMgrObserver_FreshUserVip();

    void IUserInfoMgrObserver_UserChange(int uid);

    /**
     * A login was asked for while a user is logged in; nothing was done.
     */
    void alreadyInLogin();

    void beforeLogout(int type);

    void bindPhoneSuccess(UserInfo userInfo);
}
