package cn.zenrevik.core.observers.ext;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;

/**
 * Every callback is an empty no-op, so a subclass overrides only the account events it needs.
 */
public class UserInfoMgrObserver implements IUserInfoMgrObserver {
    @Override
    public void IUserInfoMgrObserver_OnLogin(boolean success, String msg, String errorNo) {
    }

    @Override
    public void IUserInfoMgrObserver_OnLogout(boolean success, String msg, int type) {
    }

    @Override
    public void IUserInfoMgrObserver_OnSendRegSms(boolean success, String msg, String path) {
    }

    @Override
    public void IUserInfoMgrObserver_OnReg(boolean success, String msg, String path) {
    }

    @Override
    public void IUserInfoMgrObserver_OnUserStatusChange(boolean forceLogin, String msg) {
    }

    @Override
    public void IUserInfoMgrObserver_CacheCompletly(UserInfo userInfo) {
    }

    @Override
    public void IUserInfoMgrObserver_FreshUserVip() {
    }

    @Override
    public void IUserInfoMgrObserver_UserChange(int uid) {
    }

    @Override
    public void alreadyInLogin() {
    }

    @Override
    public void beforeLogout(int type) {
    }

    @Override
    public void bindPhoneSuccess(UserInfo userInfo) {
    }
}
