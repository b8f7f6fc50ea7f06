package cn.zenrevik.mod.lyric;

/**
 * Types shared by the lyrics module, its observers and the notification.
 */
public final class LyricsDefine {

    private LyricsDefine() {
    }

    /**
     * Where the lyrics and cover of the playing song are: BEGIN while they are fetched, SUCCESS
     * when they came, FAILED when the server had none, NONE when there is no song.
     */
    public enum DownloadStatus {
        NONE, BEGIN, SUCCESS, FAILED
    }

    /**
     * LRC: one time per line; LRCX: each word also carries its own time.
     */
    public enum LyricsType {
        LRC, LRCX
    }

    /**
     * The line playing now and how far into it (0-100).
     */
    public static class LyricsPlayInfo {
        public int lineIndex;
        public int percent;
    }

    /**
     * One word of a word-timed line. position is the offset in the line just after the word;
     * index is its place in the line; the times are in ms from the line's start.
     */
    public static class OneWord {
        public String text;
        public Integer position;
        public Integer index;
        public Integer startTime;
        public Integer endTime;
    }
}
