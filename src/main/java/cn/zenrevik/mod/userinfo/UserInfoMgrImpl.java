/*
 * Holds the current UserInfo in memory and drives login and logout against the remote account
 * service. The public entry points check the login state first, then loginInternal or
 * logoutInternal builds a query string from user fields and device constants, wraps it into a URL
 * and runs a UserThread on the network pool with a LoginResultHandler or LogoutResultHandler.
 * Results and state changes reach other modules only through MessageManager notifications, mostly
 * on OBSERVER_USERINFO. Once registerObservers has run, two listeners react to a successful logout
 * and to a forced new version. The VIP getters search three lists kept on userInfo.
 */
package cn.zenrevik.mod.userinfo;

import android.os.Build;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Update;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipInfo;
import cn.zenrevik.base.bean.vipnew.VipUserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.crypt.Base64Coder;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;
import cn.zenrevik.core.observers.ext.ApkDownloadObserver;
import cn.zenrevik.core.observers.ext.AppObserver;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.core.observers.ext.VipOpenObserver;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.ui.urlmanage.KSingUrlManagerUtils;

import java.net.URLEncoder;
import java.util.List;

public class UserInfoMgrImpl implements IUserInfoMgr {
    /**
     * Pending login session; loginInternal cancels and clears it before a new request, and it is
     * the session handed to every UserThread this class starts, for logins and logouts alike.
     */
    private HttpSession loginSession;
    /**
     * Cancelled and cleared at the start of logoutInternal when one is still present.
     */
    private HttpSession logoutSession;
    /**
     * Set only through setLoginType; the value 0 is the one case in which a successful logout
     * forces the VIP open screen.
     */
    private int loginType = 0;
    private UserInfoMgrObserver userInfoObserver = new UserInfoMgrObserver() {
        @Override
        public void IUserInfoMgrObserver_OnLogout(boolean success, String msg, int type) {
            // The type argument is ignored here; only success plus loginType 0 triggers forceOpen.
            if (success && UserInfoMgrImpl.this.loginType == 0) {
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_VIPOPEN, new MessageManager.Caller<VipOpenObserver>() {
                    @Override
                    public void call() {
                        ((VipOpenObserver) this.ob).forceOpen();
                    }
                });
            }
        }
    };
    private AppObserver appObserver = new AppObserver() {
        @Override
        public void newVersionComming(boolean passive, final Update update, int newVersionType) {
            // Both conditions must hold, and passive is ignored; update is final so the async
            // caller can still read downloadUrl when it runs later.
            if (update.forceUpdate && newVersionType == 1) {
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APK_DOWNLOAD, new MessageManager.Caller<ApkDownloadObserver>() {
                    @Override
                    public void call() {
                        ((ApkDownloadObserver) this.ob).onReDownload(update.downloadUrl);
                    }
                });
            }
        }
    };
    /**
     * Starts as an empty UserInfo and is replaced whole by setUserInfo; because that setter
     * accepts null, most methods below still guard against a null value.
     */
    private UserInfo userInfo = new UserInfo();

    /**
     * Branches on type, and every sending branch runs after any earlier loginSession has been
     * cancelled; a null user is reported at once as a failed login with code "-1".
     */
    private void loginInternal(UserInfo user, int type) {
        String devType;
        if (user == null) {
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
                @Override
                public void call() {
                    ((IUserInfoMgrObserver) this.ob).IUserInfoMgrObserver_OnLogin(false, "", "-1");
                }
            });
            return;
        }
        if (this.loginSession != null) {
            System.out.println("ys:loginCloud| session exist， cancel");
            this.loginSession.cancel();
            this.loginSession = null;
        }
        String url = null;
        String userName = user.getUserName();
        String password = user.getPassword();
        // Username and password are encoded only when non-empty, otherwise they go into the query
        // unchanged; the password is Base64-encoded first, then URL-encoded.
        if (!TextUtils.isEmpty(user.getUserName())) {
            userName = URLEncoder.encode(user.getUserName());
        }
        if (!TextUtils.isEmpty(user.getPassword())) {
            password = URLEncoder.encode(Base64Coder.encode(user.getPassword()));
        }
        // An empty device id becomes "0" so dev_id is never blank; the account branch below reads
        // App.getAppUid() again and does not use this default.
        String deviceId = App.getAppUid();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "0";
        }
        // Spaces are stripped from the model name, so "Pixel 7 Pro" is sent as devType=Pixel7Pro.
        if (Build.MODEL.contains(" ")) {
            devType = Build.MODEL.replaceAll(" ", "");
        } else {
            devType = Build.MODEL;
        }
        // Auto login needs a non-zero uid, a password or a username; if all three are missing it
        // reports failure "-1" without sending anything.
        if (UserInfo.LOGIN_TYPE_AUTO == type) {
            if (user.getUid() != 0 || !TextUtils.isEmpty(user.getPassword()) || !TextUtils.isEmpty(user.getUserName())) {
                String params = "uid=" + user.getUid() + "&sid=" + user.getSessionId() + "&username=" + userName + "&password=" + password + "&dev_id=" + deviceId + "&dev_name=" + DeviceUtils.VERSION_NAME + "&src=" + DeviceUtils.INSTALL_SOURCE + "&packageName=" + DeviceUtils.PACKAGE_NAME + "&packageSign=" + DeviceUtils.SIGN + "&urlencode=1&devResolution=" + (DeviceUtils.WIDTH + "*" + DeviceUtils.HEIGHT) + "&from=" + "android" + "&devType=" + devType + "&sx=" + DeviceUtils.getKsingSecretKey() + "&from=" + "android" + "&version=" + DeviceUtils.VERSION_CODE;
                // createUrl receives the prefix and the query as raw bytes from getBytes(), which
                // uses the platform default charset.
                url = KSingUrlManagerUtils.createUrl(UrlManagerUtils.AUTO_LOGIN_URL_PREFIX, params.getBytes());
                new LoginResultHandler(user, type);
                UserThread loginThread = new UserThread(this.loginSession, url, new LoginResultHandler(user, type));
                LogMgr.e("UserInfoMgrImpl", "LOGIN_AUTO_URL:" + UrlManagerUtils.AUTO_LOGIN_URL_PREFIX);
                KwThreadPool.runThread(KwThreadPool.JobType.NET, loginThread);
                return;
            } else {
                System.out.println("ys:autologin| error uid=0");
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
                    @Override
                    public void call() {
                        ((IUserInfoMgrObserver) this.ob).IUserInfoMgrObserver_OnLogin(false, "", "-1");
                    }
                });
                return;
            }
        }
        // Type 0 is what reLogin passes; it sends the same fields to the auto-login prefix, but
        // when uid, username and password are all empty it returns without notifying any observer.
        if (type == 0) {
            if (user.getUid() != 0 || !TextUtils.isEmpty(user.getPassword()) || !TextUtils.isEmpty(user.getUserName())) {
                String loginStr = "uid=" + user.getUid() + "&sid=" + user.getSessionId() + "&username=" + userName + "&password=" + password + "&dev_id=" + deviceId + "&dev_name=" + DeviceUtils.VERSION_NAME + "&urlencode=1&src=" + DeviceUtils.INSTALL_SOURCE + "&packageName=" + DeviceUtils.PACKAGE_NAME + "&packageSign=" + DeviceUtils.SIGN + "&devResolution=" + (DeviceUtils.WIDTH + "*" + DeviceUtils.HEIGHT) + "&from=" + "android" + "&devType=" + devType + "&sx=" + DeviceUtils.getKsingSecretKey() + "&from=" + "android" + "&version=" + DeviceUtils.VERSION_CODE;
                url = KSingUrlManagerUtils.createUrl(UrlManagerUtils.AUTO_LOGIN_URL_PREFIX, loginStr.getBytes());
                UserThread loginThread2 = new UserThread(this.loginSession, url, new LoginResultHandler(user, type));
                KwThreadPool.runThread(KwThreadPool.JobType.NET, loginThread2);
                return;
            }
            return;
        }
        // Copies the raw username and password into the held userInfo before the request is sent,
        // so they stay there whether or not the login succeeds; the query has no uid or sid and
        // uses urlencode=0.
        if (UserInfo.LOGIN_TYPE_ACCOUNT == type) {
            // With both username and password empty the method returns silently, with no request
            // and no notification.
            if (!TextUtils.isEmpty(user.getUserName()) || !TextUtils.isEmpty(user.getPassword())) {
                this.userInfo.setUserName(user.getUserName());
                this.userInfo.setPassword(user.getPassword());
                String params2 = "username=" + userName + "&password=" + password + "&dev_id=" + App.getAppUid() + "&dev_name=" + DeviceUtils.VERSION_NAME + "&urlencode=0&src=" + DeviceUtils.INSTALL_SOURCE + "&packageName=" + DeviceUtils.PACKAGE_NAME + "&packageSign=" + DeviceUtils.SIGN + "&devResolution=" + (DeviceUtils.WIDTH + "*" + DeviceUtils.HEIGHT) + "&from=" + "android" + "&devType=" + devType + "&sx=" + DeviceUtils.getKsingSecretKey() + "&version=" + DeviceUtils.VERSION_CODE;
                LogMgr.e("UserInfoMgrImpl", "LOGIN_NP_URL:" + UrlManagerUtils.LOGIN_URL_PREFIX);
                String url2 = KSingUrlManagerUtils.createUrl(UrlManagerUtils.LOGIN_URL_PREFIX, params2.getBytes());
                UserThread loginThread3 = new UserThread(this.loginSession, url2, new LoginResultHandler(user, type));
                KwThreadPool.runThread(KwThreadPool.JobType.NET, loginThread3);
                return;
            }
            return;
        }
        // The mobile URL comes from the phone number, code and token with no emptiness check here;
        // a type that matches none of these branches does nothing.
        if (UserInfo.LOGIN_TYPE_LOGIN_MOBILE == type) {
            String url3 = UrlManagerUtils.SendPhoneLogin(user.getPhoneNum(), user.getPhoneCode(), user.getPhoneToken());
            LoginResultHandler loginResultHandler = new LoginResultHandler(user, type);
            UserThread loginThread4 = new UserThread(this.loginSession, url3, loginResultHandler);
            KwThreadPool.runThread(KwThreadPool.JobType.NET, loginThread4);
            LogMgr.debug("UserInfoMgrImpl", "type: LOGIN_TYPE_LOGIN_MOBILE");
        }
    }

    /**
     * A uid of 0 still passes this check; only a negative uid or an empty session id skips the
     * logout entirely.
     */
    private void logoutInternal(final int type) {
        if (this.userInfo == null || this.userInfo.getUid() < 0 || TextUtils.isEmpty(this.userInfo.getSessionId())) {
            return;
        }
        if (this.logoutSession != null) {
            System.out.println("ys:logoutCloud| session exist， cancel");
            this.logoutSession.cancel();
            this.logoutSession = null;
        }
        // Built but never sent; the logout request below goes through EXIT_LOGIN_INFO
        StringBuilder sb = new StringBuilder();
        sb.append("http://i.music.example/US/2014/api/logout.jsp").append("?").append("uid=").append(this.userInfo.getUid()).append("&sid=").append(this.userInfo.getSessionId()).append("&dev=").append(DeviceUtils.getDeviceId());
        // The user is cleared and set to STATE_LOGOUT before the request is queued, so callers see
        // a logged-out state whatever the server replies.
        UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
        user.clearLoginInfo();
        user.setLoginState(UserInfo.STATE_LOGOUT);
        ModMgr.getUserInfoMgr().setUserInfo(user);
        int uid = this.userInfo.getUid();
        String sessionId = this.userInfo.getSessionId();
        // ExitLoginUrl builds the query from the uid as text and the session id, and createUrl
        // puts it under the EXIT_LOGIN_INFO prefix.
        String url = KSingUrlManagerUtils.createUrl(UrlManagerUtils.EXIT_LOGIN_INFO, UrlManagerUtils.ExitLoginUrl("" + uid, sessionId).getBytes());
        // Observers get beforeLogout with the caller's type, 1 from logoutUser and 2 from
        // logoutForced, before the network job is queued.
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
            @Override
            public void call() {
                ((IUserInfoMgrObserver) this.ob).beforeLogout(type);
            }
        });
        UserThread loginThread = new UserThread(this.loginSession, url, new LogoutResultHandler(this.userInfo, type));
        KwThreadPool.runThread(KwThreadPool.JobType.NET, loginThread);
    }

    final void reset() {
    }

    @Override
    public void registerObservers() {
        // Attaches the same instances that unregisterObservers detaches, so the two calls must be
        // paired on this object.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERINFO, this.userInfoObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP, this.appObserver);
    }

    @Override
    public void setLoginType(int type) {
        this.loginType = type;
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void setVipInfo(VipInfo vipInfo) {
        this.userInfo.setVipInfo(vipInfo);
    }

    @Override
    public void setUserTag(String tag) {
        this.userInfo.setTag(tag);
    }

    @Override
    public void sendPhoneCode(String code, IHttpNotify notify) {
        // When the URL helper returns null nothing is sent and notify is never called; each call
        // creates its own HttpSession, passing 20000L to its constructor.
        String url = UrlManagerUtils.sendPhoneCodeUrl(code, 4);
        if (url != null) {
            LogMgr.debug("UserInfoMgrImpl", "begin handle url:" + url);
            HttpSession httpSession = new HttpSession(20000L);
            httpSession.asyncGet(url, notify);
        }
    }

    @Override
    public void setLoginVipList(List list) {
        // The three list setters silently do nothing while userInfo is null.
        if (this.userInfo != null) {
            this.userInfo.setVipList(list);
        }
    }

    @Override
    public void unregisterObservers() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERINFO, this.userInfoObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_APP, this.appObserver);
    }

    @Override
    public void loginByAccount(UserInfo user) {
        // Login is allowed only from the logged-out or offline state; any other state makes
        // observers receive alreadyInLogin instead.
        if (this.userInfo != null && (UserInfo.STATE_LOGOUT == this.userInfo.getLoginState() || UserInfo.STATE_LOGIN_OFFLINE == this.userInfo.getLoginState())) {
            System.out.println("ys:dologin|");
            loginInternal(user, UserInfo.LOGIN_TYPE_ACCOUNT);
        } else {
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
                @Override
                public void call() {
                    ((IUserInfoMgrObserver) this.ob).alreadyInLogin();
                }
            });
            LogMgr.e("UserInfoMgrImpl", "ys:dologin|already login, exit");
        }
    }

    @Override
    public void setNormalVipList(List list) {
        if (this.userInfo != null) {
            this.userInfo.setSecondVipList(list);
        }
    }

    @Override
    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    @Override
    public void loginByMobile(UserInfo info) {
        // Same state gate as loginByAccount, leading to the mobile branch of loginInternal.
        if (this.userInfo != null && (UserInfo.STATE_LOGOUT == this.userInfo.getLoginState() || UserInfo.STATE_LOGIN_OFFLINE == this.userInfo.getLoginState())) {
            System.out.println("ys:doLoginByMobile|");
            loginInternal(info, UserInfo.LOGIN_TYPE_LOGIN_MOBILE);
        } else {
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
                @Override
                public void call() {
                    ((IUserInfoMgrObserver) this.ob).alreadyInLogin();
                }
            });
            LogMgr.debug("UserInfoMgrImpl", "ys:doLoginByMobile|already login, exit");
        }
    }

    @Override
    public void setCarVipList(List list) {
        if (this.userInfo != null) {
            this.userInfo.setCarVipList(list);
        }
    }

    @Override
    public int getLoginUid() {
        // The offline state counts as logged in here; any other state, or a null userInfo, yields
        // 0.
        if (this.userInfo != null && (UserInfo.STATE_LOGIN == this.userInfo.getLoginState() || UserInfo.STATE_LOGIN_OFFLINE == this.userInfo.getLoginState())) {
            return this.userInfo.getUid();
        }
        return 0;
    }

    @Override
    public int getLoginState() {
        // A null userInfo reads as STATE_LOGOUT.
        return this.userInfo == null ? UserInfo.STATE_LOGOUT : this.userInfo.getLoginState();
    }

    @Override
    public void autoLogin() {
        // Resends the held userInfo as an auto login; when already logged in it only logs and
        // notifies no observer.
        if (this.userInfo != null && (UserInfo.STATE_LOGOUT == this.userInfo.getLoginState() || UserInfo.STATE_LOGIN_OFFLINE == this.userInfo.getLoginState())) {
            loginInternal(this.userInfo, UserInfo.LOGIN_TYPE_AUTO);
        } else {
            LogMgr.e("UserInfoMgrImpl", "ys:already login, exit");
        }
    }

    @Override
    public void logoutUser() {
        // Allowed from the logged-in or offline state; logoutUser passes type 1 and logoutForced
        // passes type 2.
        if (this.userInfo != null && (UserInfo.STATE_LOGIN == this.userInfo.getLoginState() || UserInfo.STATE_LOGIN_OFFLINE == this.userInfo.getLoginState())) {
            logoutInternal(1);
        } else {
            LogMgr.e("UserInfoMgrImpl", "ys:dologout|not login, exit");
        }
    }

    @Override
    public void logoutForced() {
        if (this.userInfo != null && (UserInfo.STATE_LOGIN == this.userInfo.getLoginState() || UserInfo.STATE_LOGIN_OFFLINE == this.userInfo.getLoginState())) {
            logoutInternal(2);
        } else {
            LogMgr.e("UserInfoMgrImpl", "ys:dologout|not login, exit");
        }
    }

    @Override
    public VipInfo getVipInfo() {
        // A missing VipInfo is created with state -1 and stored, so later calls return that same
        // object until it is replaced.
        if (this.userInfo == null) {
            return null;
        }
        if (this.userInfo.getVipInfo() == null) {
            VipInfo newVipInfo = new VipInfo();
            newVipInfo.setState(-1);
            this.userInfo.setVipInfo(newVipInfo);
        }
        return this.userInfo.getVipInfo();
    }

    @Override
    public String getUserName() {
        // Returns the nick name, not the login username, and falls back to DEFAULT_NICK_NAME only
        // when userInfo is null.
        return this.userInfo == null ? UserInfo.DEFAULT_NICK_NAME : this.userInfo.getNickName();
    }

    @Override
    public VipUserInfo getVipUser() {
        if (this.userInfo == null || this.userInfo.getVipList() == null) {
            return null;
        }
        // Returns the first entry whose type is "vip" and whose status is 0; every element must be
        // a VipUserInfo, or the cast throws ClassCastException.
        for (int i = 0; i < this.userInfo.getVipList().size(); i++) {
            if ("vip".equals(((VipUserInfo) this.userInfo.getVipList().get(i)).type) && ((VipUserInfo) this.userInfo.getVipList().get(i)).status == 0) {
                return (VipUserInfo) this.userInfo.getVipList().get(i);
            }
        }
        return null;
    }

    @Override
    public VipUserInfo getSecondVipUser() {
        if (this.userInfo == null || this.userInfo.getSecondVipList() == null) {
            return null;
        }
        // Same search as getVipUser, run over the second VIP list.
        for (int i = 0; i < this.userInfo.getSecondVipList().size(); i++) {
            if ("vip".equals(((VipUserInfo) this.userInfo.getSecondVipList().get(i)).type) && ((VipUserInfo) this.userInfo.getSecondVipList().get(i)).status == 0) {
                return (VipUserInfo) this.userInfo.getSecondVipList().get(i);
            }
        }
        return null;
    }

    @Override
    public VipUserInfo getEnabledVipUser() {
        if (this.userInfo == null || this.userInfo.getCarVipList() == null) {
            return null;
        }
        // Searches the car list, and uses isEnabled() in place of the status check.
        for (int i = 0; i < this.userInfo.getCarVipList().size(); i++) {
            if ("vip".equals(((VipUserInfo) this.userInfo.getCarVipList().get(i)).type) && ((VipUserInfo) this.userInfo.getCarVipList().get(i)).isEnabled()) {
                return (VipUserInfo) this.userInfo.getCarVipList().get(i);
            }
        }
        return null;
    }

    @Override
    public VipUserInfo getCarplayVipUser() {
        if (this.userInfo == null || this.userInfo.getCarVipList() == null) {
            return null;
        }
        for (int i = 0; i < this.userInfo.getCarVipList().size(); i++) {
            // Adds a productType of "CARPLAY_VIP" to the isEnabled test; since equals is called on
            // productType, it must be non-null for any "vip" entry the loop reaches.
            if ("vip".equals(((VipUserInfo) this.userInfo.getCarVipList().get(i)).type) && ((VipUserInfo) this.userInfo.getCarVipList().get(i)).productType.equals("CARPLAY_VIP") && ((VipUserInfo) this.userInfo.getCarVipList().get(i)).isEnabled()) {
                return (VipUserInfo) this.userInfo.getCarVipList().get(i);
            }
        }
        return null;
    }

    /**
     * Same state gate as autoLogin, but it uses type 0, whose branch in loginInternal stays silent
     * when there are no credentials.
     */
    public void reLogin() {
        if (this.userInfo != null && (UserInfo.STATE_LOGOUT == this.userInfo.getLoginState() || UserInfo.STATE_LOGIN_OFFLINE == this.userInfo.getLoginState())) {
            loginInternal(this.userInfo, 0);
        } else {
            LogMgr.e("UserInfoMgrImpl", "ys:already login, exit");
        }
    }

    /**
     * The caller reads UserInfoMgrImpl.this.userInfo only when it runs, so if setUserInfo replaces
     * the user before delivery, bindPhoneSuccess receives the newer object.
     */
    public void updateLoginInfo() {
        UserInfo user = getUserInfo();
        user.setTag(UserInfo.TAG_BIND_PHONE);
        setUserInfo(user);
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
            @Override
            public void call() {
                ((IUserInfoMgrObserver) this.ob).bindPhoneSuccess(UserInfoMgrImpl.this.userInfo);
            }
        });
    }

    /**
     * Reads the state through ModMgr rather than from the field; when logged in it tags the user
     * and reports success, when offline it restores the stored uid and sid and calls reLogin, and
     * in any other state it does nothing.
     */
    public void restoreLogin() {
        int state = ModMgr.getUserInfoMgr().getLoginState();
        UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
        if (state == UserInfo.STATE_LOGIN) {
            user.setTag(UserInfo.TAG_LOGIN);
            setUserInfo(user);
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
                @Override
                public void call() {
                    ((IUserInfoMgrObserver) this.ob).IUserInfoMgrObserver_OnLogin(true, "", "");
                }
            });
            return;
        }
        if (state == UserInfo.STATE_LOGIN_OFFLINE) {
            // The stored uid and sid come from the login_uid and login_sid config keys, with "0"
            // and empty text as the defaults, and 0 is passed to String2Int as the fallback value.
            int uid = StringUtils.String2Int(ConfMgr.getStringValue("", "login_uid", "0"), 0);
            String sessionId = ConfMgr.getStringValue("", "login_sid", "");
            user.setUid(uid);
            user.setSessionId(sessionId);
            user.setTag(UserInfo.TAG_LOGIN);
            reLogin();
        }
    }
}
