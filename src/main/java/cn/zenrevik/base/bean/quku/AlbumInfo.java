package cn.zenrevik.base.bean.quku;

/**
 * An album of the online catalogue.
 */
public class AlbumInfo extends BaseQukuItem {

    private long artistId;
    private String artist;
    private String score;
    private String isNew;
    private String publish;
    private String musicCount;
    private String company;
    private int pay;
    private String albumDigest;

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    /** The publishing date. */
    public String getPublish() {
        return publish;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public String getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(String musicCount) {
        this.musicCount = musicCount;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public int getPay() {
        return pay;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    public String getAlbumDigest() {
        return albumDigest;
    }

    public void setAlbumDigest(String albumDigest) {
        this.albumDigest = albumDigest;
    }

    /** The album cover: the item's image. */
    public String getAlbumImg() {
        return getImageUrl();
    }
}
