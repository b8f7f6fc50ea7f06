package cn.zenrevik.core.messagemgr;

/**
 * The channels of the message bus. Observers attach under one of them and senders notify all
 * observers attached under it.
 */
public enum MessageID {
    OBSERVER_APP,
    OBSERVER_APK_DOWNLOAD,
    OBSERVER_BIND_ACCOUNT,
    OBSERVER_CAR_EFFECT,
    OBSERVER_CONF,
    OBSERVER_DOWNLOAD,
    OBSERVER_LIST,
    OBSERVER_LOCAL,
    OBSERVER_LYRICS,
    OBSERVER_MVDOWNLOAD,
    OBSERVER_PLAYCONTROL,
    OBSERVER_SKINMANAGER,
    OBSERVER_USERINFO,
    OBSERVER_VIP,
    OBSERVER_VIPOPEN
}
