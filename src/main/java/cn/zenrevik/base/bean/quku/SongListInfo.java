package cn.zenrevik.base.bean.quku;

/**
 * A song list of the online catalogue.
 */
public class SongListInfo extends BaseQukuItem {

    private String description;
    private String songListDigest;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSongListDigest() {
        return songListDigest;
    }

    public void setSongListDigest(String songListDigest) {
        this.songListDigest = songListDigest;
    }
}
