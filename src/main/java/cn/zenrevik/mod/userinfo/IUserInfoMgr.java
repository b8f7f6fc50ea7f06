package cn.zenrevik.mod.userinfo;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipInfo;
import cn.zenrevik.base.bean.vipnew.VipUserInfo;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.core.modulemgr.IModuleBase;

import java.util.List;

/**
 * The account module: who is logged in, how a login or logout is started, and the VIP entries of
 * the account. Results come on MessageID.OBSERVER_USERINFO (IUserInfoMgrObserver).
 */
public interface IUserInfoMgr extends IModuleBase {

    UserInfo getUserInfo();

    void setUserInfo(UserInfo userInfo);

    /** One of UserInfo.STATE_*. */
    int getLoginState();

    /** The uid while logged in (also offline), else 0. */
    int getLoginUid();

    /** The nick name, UserInfo.DEFAULT_NICK_NAME without a user. */
    String getUserName();

    void setUserTag(String tag);

    /** 0: the user logged in here; other values tell the VIP-open flow the login came from elsewhere. */
    void setLoginType(int type);

    /** Logs in with user name and password (UserInfo.LOGIN_TYPE_ACCOUNT). */
    void loginByAccount(UserInfo user);

    /** Logs in with phone number, the code sent to it and its token (UserInfo.LOGIN_TYPE_LOGIN_MOBILE). */
    void loginByMobile(UserInfo info);

    /** Logs in again with the stored uid and session id (UserInfo.LOGIN_TYPE_AUTO). */
    void autoLogin();

    /** Asks the server to send a login code to the phone number; the answer goes to notify. */
    void sendPhoneCode(String phone, IHttpNotify notify);

    void logoutUser();

    void logoutForced();

    VipInfo getVipInfo();

    void setVipInfo(VipInfo vipInfo);

    /** The VIP entries the login answer carried (VipUserInfo). */
    void setLoginVipList(List list);

    /** The VIP entries of the separate VIP query (VipUserInfo). */
    void setNormalVipList(List list);

    /** The car VIP entries (VipUserInfo). */
    void setCarVipList(List list);

    VipUserInfo getVipUser();

    VipUserInfo getSecondVipUser();

    /** The car VIP entry that is in force now, or null. */
    VipUserInfo getEnabledVipUser();

    VipUserInfo getCarplayVipUser();
}
