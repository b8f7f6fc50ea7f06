package cn.zenrevik.mod.artist;

import cn.zenrevik.base.bean.ListType;

/**
 * Artist pictures (ModMgr.getArtistMgr()): the picture url of an artist, by name, found in the online
 * catalogue and kept in the "ARTISTPIC_CACHE".
 */
public interface IArtistMgr {

    /**
     * Looks the artist's picture up in the background unless the cache holds it; type is the kind of
     * list the artist comes from (LIST_LOCAL_ARTIST).
     */
    void loadArtistPic(String artistName, ListType type);

    /** The picture url found for the artist, null when there is none (yet). */
    String getArtistPicUrl(String artistName);
}
