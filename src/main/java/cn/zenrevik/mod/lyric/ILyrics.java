package cn.zenrevik.mod.lyric;

import java.util.List;

/**
 * Lyrics of one song: parallel lists of line texts and line start times (ms).
 */
public interface ILyrics {

    /**
     * The same lyrics with every line cut to fit width pixels, or null when it can't be cut.
     */
    ILyrics splitForWidth(int width);

    List getLines();

    List getTimes();

    /**
     * Fills playInfo for the play position (ms); false when the position is before the lyrics.
     */
    boolean updateProgress(long position, LyricsDefine.LyricsPlayInfo playInfo);

    LyricsDefine.LyricsType getType();

    String getAlbum();

    String getArtist();
}
