package cn.zenrevik.base.bean;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The kinds of song lists. A type whose lists have one fixed name gives that name from getName()
 * ("我喜欢听", "local.all", ...); the list code looks such lists up by that name. getValue() is a
 * stable number (stored with the lists); getMaxSize() is how many songs a list of the type holds.
 */
public enum ListType {
    LIST_ERROR_TYPE(0, "list.error", 0),
    LIST_DEFAULT(1, "list.temporary", 100000),
    LIST_PC_DEFAULT(2, "PC默认列表", 1000),
    LIST_USER_CREATE(3, "list.usercreate", 1000),
    LIST_RADIO(4, "电台", 1000),
    LIST_MY_FAVORITE(5, "我喜欢听", 1000),
    LIST_ORDER(6, "我的歌单", 1000),
    LIST_RECENTLY_PLAY(7, "最近播放", 100),
    LIST_LOCAL_ALL(8, "local.all", 100000),
    LIST_LOCAL_ARTIST(9, "local.artist", 100000),
    LIST_LOCAL_PATH(10, "path", 100000),
    LIST_LOCAL_DISK(11, "local.disk", 100000),
    LIST_DOWNLOAD_FINISHED(12, "download.finish", 100000),
    LIST_DOWNLOAD_UNFINISHED(13, "download.unfinish", 100000),
    LIST_DELETE_CACHE1(14, "list.deletecache1", 1000),
    LIST_DELETE_CACHE2(15, "list.deletecache2", 1000);

    /** Types that have at most one list. */
    public static final Set<ListType> UNIQUE_TYPES = Collections.unmodifiableSet(EnumSet.of(
            LIST_DEFAULT, LIST_PC_DEFAULT, LIST_MY_FAVORITE, LIST_RECENTLY_PLAY, LIST_LOCAL_ALL,
            LIST_DOWNLOAD_FINISHED, LIST_DOWNLOAD_UNFINISHED));

    /** Lists owned by the logged-in user; they are replaced when the user changes. */
    public static final Set<ListType> USER_TYPES = Collections.unmodifiableSet(EnumSet.of(
            LIST_PC_DEFAULT, LIST_USER_CREATE, LIST_DELETE_CACHE1, LIST_DELETE_CACHE2));

    /** Lists of the device, kept whoever is logged in. */
    public static final Set<ListType> USER_INDEPENDENT_TYPES = Collections.unmodifiableSet(EnumSet.of(
            LIST_DEFAULT, LIST_RADIO, LIST_MY_FAVORITE, LIST_RECENTLY_PLAY, LIST_LOCAL_ALL,
            LIST_DOWNLOAD_FINISHED, LIST_DOWNLOAD_UNFINISHED));

    /** The user's own playlists (played lists of these types are dropped at login and logout). */
    public static final Set<ListType> USER_LIST_TYPES = Collections.unmodifiableSet(EnumSet.of(
            LIST_PC_DEFAULT, LIST_USER_CREATE));

    private final int value;
    private final String name;
    private final int maxSize;

    ListType(int value, String name, int maxSize) {
        this.value = value;
        this.name = name;
        this.maxSize = maxSize;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public int getMaxSize() {
        return maxSize;
    }
}
