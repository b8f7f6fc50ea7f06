package cn.zenrevik.base.bean.quku;

/**
 * An artist: online (search, library) or local (grouped from local songs).
 */
public class ArtistInfo extends BaseQukuItem {

    private String musicCount;
    private String albumCount;
    private String mvCount;
    private String radioId;
    private String artistDigest;
    private boolean local;
    private String picUrl;

    public String getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(String musicCount) {
        this.musicCount = musicCount;
    }

    public String getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(String albumCount) {
        this.albumCount = albumCount;
    }

    public String getMvCount() {
        return mvCount;
    }

    public void setMvCount(String mvCount) {
        this.mvCount = mvCount;
    }

    public String getRadioId() {
        return radioId;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }

    public String getArtistDigest() {
        return artistDigest;
    }

    public void setArtistDigest(String artistDigest) {
        this.artistDigest = artistDigest;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /** The picture of a local artist. */
    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /** The artist's head picture: the item's image. */
    public String getHead() {
        return getImageUrl();
    }
}
