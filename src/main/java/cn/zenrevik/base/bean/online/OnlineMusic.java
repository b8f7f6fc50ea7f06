package cn.zenrevik.base.bean.online;

/**
 * A section of songs.
 */
public class OnlineMusic extends BaseOnlineSection {
}
