package cn.zenrevik.mod.quku;

/**
 * What an online request asks for besides the page: the item's id and digest, the type of the request,
 * the keyword (searches) or "artist"/"album" (the songs of an artist or album), and the filters the
 * pages pass on (classify, song count, song-list count, mode).
 */
public class OnlineExtra {

    private long id;
    private String digest;
    private OnlineType type;
    private String key;
    private String classify;
    private int songCount;
    private int playlistCount;
    private int mode;

    private OnlineExtra(long id, String digest, OnlineType type) {
        this.id = id;
        this.digest = digest;
        this.type = type;
    }

    public static OnlineExtra create(long id, String digest, OnlineType type) {
        return new OnlineExtra(id, digest, type);
    }

    public long getId() {
        return id;
    }

    public String getDigest() {
        return digest;
    }

    public OnlineType getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getPlaylistCount() {
        return playlistCount;
    }

    public void setPlaylistCount(int playlistCount) {
        this.playlistCount = playlistCount;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
