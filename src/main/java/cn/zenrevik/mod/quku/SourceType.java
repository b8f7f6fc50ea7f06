package cn.zenrevik.mod.quku;

/**
 * Where a song or a page was reached from. Music.source keeps its int form (getValue / getSource);
 * getRequestName names it in logs and requests. The position is that of the last tile opened from this
 * source (JumpUtils sets it).
 */
public enum SourceType {
    YUEKU(1, "yueku"),
    YUEKU_PAY(2, "yueku_pay"),
    RADIO(3, "radio"),
    VIPJINGPIN(4, "vipjingpin"),
    SHOUDONG_SEARCH(5, "search"),
    LOCAL(6, "local"),
    MINE(7, "mine"),
    PUSH(8, "push"),
    ONLINE_ALBUM(9, "online_album"),
    LIKE(10, "like"),
    RECENT(11, "recent"),
    DOWNLOAD(12, "download");

    private final int value;
    private final String requestName;
    private int position = -1;

    SourceType(int value, String requestName) {
        this.value = value;
        this.requestName = requestName;
    }

    public int getValue() {
        return value;
    }

    /** The int a Music keeps in its source field. */
    public int getSource() {
        return value;
    }

    public String getRequestName() {
        return requestName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
