package cn.zenrevik.base.bean.online;

/**
 * A section of catalogue items (artists, albums, song lists...).
 */
public class OnlineList extends BaseOnlineSection {
}
