package cn.zenrevik.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The account the user is (or was last) logged in with, as IUserInfoMgr keeps it: ids, the login
 * credentials it sends, the login state and the VIP data the server returned.
 */
public class UserInfo implements Serializable {

    /** Login states (getLoginState()). */
    public static final int STATE_LOGOUT = 0;
    public static final int STATE_LOGIN = 1;
    /** Logged in earlier (uid and session stored) but not confirmed by the server this run. */
    public static final int STATE_LOGIN_OFFLINE = 2;
    /** A login request is on its way. */
    public static final int STATE_LOGGING = 3;

    /** How a login is made (IUserInfoMgr's loginInternal type). */
    public static final int LOGIN_TYPE_AUTO = 0;
    public static final int LOGIN_TYPE_ACCOUNT = 1;
    public static final int LOGIN_TYPE_LOGIN_MOBILE = 2;

    /** Tags set on the user by the last account action. */
    public static final String TAG_LOGIN = "login";
    public static final String TAG_BIND_PHONE = "bind_phone";

    public static final String DEFAULT_NICK_NAME = "游客";

    private int uid;
    private int virtualUid = -1;
    private String sessionId;
    private String userName;
    private String password;
    private String nickName;
    private String phoneNum;
    private String phoneCode;
    private String phoneToken;
    private int loginState = STATE_LOGOUT;
    private String tag;
    private VipInfo vipInfo;
    private List vipList;
    private List secondVipList;
    private List carVipList;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getVirtualUid() {
        return virtualUid;
    }

    public void setVirtualUid(int virtualUid) {
        this.virtualUid = virtualUid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getPhoneToken() {
        return phoneToken;
    }

    public void setPhoneToken(String phoneToken) {
        this.phoneToken = phoneToken;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(VipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }

    /** The VIP entries (VipUserInfo) the login answer carried. */
    public List getVipList() {
        return vipList;
    }

    public void setVipList(List vipList) {
        this.vipList = vipList;
    }

    /** The VIP entries (VipUserInfo) of the separate VIP query. */
    public List getSecondVipList() {
        return secondVipList;
    }

    public void setSecondVipList(List secondVipList) {
        this.secondVipList = secondVipList;
    }

    /** The car VIP entries (VipUserInfo). */
    public List getCarVipList() {
        return carVipList;
    }

    public void setCarVipList(List carVipList) {
        this.carVipList = carVipList;
    }

    /**
     * Forgets the credentials and the VIP data a logout ends. The uid and session stay, since the
     * logout request is still sent with them; the login state is set by the caller.
     */
    public void clearLoginInfo() {
        password = null;
        phoneCode = null;
        phoneToken = null;
        vipInfo = null;
        vipList = null;
        secondVipList = null;
        carVipList = null;
    }
}
