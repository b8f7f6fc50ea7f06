package cn.zenrevik.base.bean;

/**
 * The listening qualities of a song, lowest first. Settings and quality pickers store them
 * 1-based (ordinal + 1), 0 meaning automatic, which lines up with DownloadProxy.Quality's
 * Q_LOW..Q_LOSSLESS.
 */
public enum MusicQuality {
    FLUENT("流畅"),
    HIGHQUALITY("高品"),
    PERFECT("超品"),
    LOSSLESS("无损");

    private final String name;

    MusicQuality(String name) {
        this.name = name;
    }

    /** The name shown to the user. */
    public String getName() {
        return name;
    }
}
