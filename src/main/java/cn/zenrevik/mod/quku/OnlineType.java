package cn.zenrevik.mod.quku;

/**
 * What an online request asks for: a library page or a kind of search.
 */
public enum OnlineType {
    LIBRARY_TEMPLATE_AREA,
    MUSIC_LIBRARY_PAY,
    LIBRARY_SUBLIST,
    LIBRARY_ARTIST_MUSIC_LIST,
    SEARCH_ALL,
    SEARCH_SONGNAME,
    SEARCH_LRCCONTENT,
    SEARCH_THEME,
    SEARCH_ARTIST,
    SEARCH_ALBUM,
    SEARCH_MV,
    SEARCH_PLAYLIST;

    private static final int DEFAULT_PAGE_SIZE = 30;

    /** Items asked for per page. */
    public int getDefaultPageSize() {
        return DEFAULT_PAGE_SIZE;
    }
}
