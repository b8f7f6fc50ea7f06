/*
 * Holds word-timed lyrics as three parallel lists: line text, line start times, and a word list
 * for each line. It also holds the title, album, artist, author and offset tags that parseTag
 * sets. setLyricData installs the lists and rewinds a playback cursor. computePlayInfo moves that
 * cursor to the line containing a play position and gives a time-based percent, and updateProgress
 * refines that percent by counting words. splitFrom builds a second instance whose long lines are
 * cut to a pixel width, with word indices and times rebased per segment; splitForWidth calls it
 * and refuses to split an instance that splitFrom produced.
 */
package cn.zenrevik.mod.lyric;

import android.graphics.Paint;
import android.text.TextUtils;

import cn.zenrevik.base.util.ScreenUtility;
import cn.zenrevik.base.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VerbatimLyricsImpl implements ILyrics {

    private String title = null;
    private String album = null;
    private String artist = null;
    private String author = null;
    /**
     * Subtracted from the play position at the start of computePlayInfo; set from the offset tag.
     */
    private long offset = 0L;

    /**
     * Parallel lists indexed by line: line strings, Integer start times, and one List of
     * LyricsDefine.OneWord per line whose start and end times are relative to the line's start
     * time.
     */
    private List lines = null;
    private List times = null;
    private List wordGroups = null;

    /**
     * Index of the line whose window [startTime, endTime) was last matched; computePlayInfo checks
     * this window first, so a position still inside it returns without scanning.
     */
    private int currentIndex = 0;
    /**
     * Integer.MAX_VALUE marks "no line": with no data loaded, a position below it fails the l >=
     * startTime test while the cursor is 0, so computePlayInfo returns false before reading times.
     */
    private Integer startTime = Integer.MAX_VALUE;
    private Integer endTime = Integer.MAX_VALUE;
    /**
     * True until splitFrom finishes with data; splitForWidth returns null when it is false, so an
     * already split copy is not split again.
     */
    private boolean dirty = true;

    /**
     * Start time of line i, or Integer.MAX_VALUE outside the list, which leaves the last line's
     * window open-ended.
     */
    private Integer timeAt(int i) {
        return i >= 0 && i < times.size() ? (Integer) times.get(i) : Integer.valueOf(Integer.MAX_VALUE);
    }

    /**
     * Returns how many characters, counted from offset i, to take so the piece fits width j at
     * paint's text size, ending just after the last non-letter. Example: for "hello world foo"
     * with room for 9 characters, breakText gives 9, the backward scan stops at the space at 5,
     * and 6 is returned. A result of 0 means no break: null input, i past the end, the whole rest
     * fits, nothing fits, or no non-letter comes before the cut.
     */
    public int findBreakIndex(String s, int i, int j, Paint paint) {
        if (s == null || paint == null) {
            return 0;
        }
        if (i >= s.length()) {
            return 0;
        }
        if (i < 0) {
            i = 0;
        }
        // Work on the remainder so that both breakText and the returned count are relative to i.
        s = s.substring(i);
        int k = paint.breakText(s, true, j, null);
        if (k < s.length() && k > 0) {
            // step back to the last non-letter so that words are not split
            do {
                k--;
                if (!StringUtils.isLetter(s.charAt(k))) {
                    return k + 1;
                }
            } while (k > 0);
        }
        return 0;
    }

    @Override
    public ILyrics splitForWidth(int i) {
        if (lines == null || times == null || !dirty) {
            return null;
        }
        VerbatimLyricsImpl splitLyrics = new VerbatimLyricsImpl();
        if (!splitLyrics.splitFrom(this, i)) {
            splitLyrics = null;
        }
        return splitLyrics;
    }

    @Override
    public List getLines() {
        return lines;
    }

    /**
     * Cuts s into pieces of width i by calling findBreakIndex from each previous end. Each
     * BreakInfo carries its text, its [start, end) offsets in s, and its share of s's length as
     * ratio. Returns null when the first call gives 0, and splitFrom then keeps the line whole.
     * Example: "hello world foo" with room for 9 characters gives "hello " [0,6) with ratio 0.4;
     * the rest then fits, so the loop stops and "world foo" [6,15) is added with ratio 0.6.
     */
    public List breakLines(String s, int i, Paint paint) {
        ArrayList al = null;
        int j = 0;
        for (; ; ) {
            int k = findBreakIndex(s, j, i, paint);
            if (k == 0) {
                break;
            }
            if (al == null) {
                al = new ArrayList();
            }
            BreakInfo info = new BreakInfo();
            info.ratio = (float) k * 1.0F / (float) s.length();
            k += j;
            info.start = j;
            info.end = k;
            if (k == s.length()) {
                info.text = s.substring(j);
                al.add(info);
                return al;
            }
            info.text = s.substring(j, k);
            al.add(info);
            if (k == 0) {
                return al;
            }
            j = k;
        }
        // Whatever is left after the last break becomes the final piece.
        if (j != 0) {
            BreakInfo lastInfo = new BreakInfo();
            lastInfo.text = s.substring(j);
            lastInfo.ratio = (float) (s.length() - j) * 1.0F / (float) s.length();
            lastInfo.start = j;
            lastInfo.end = s.length();
            al.add(lastInfo);
            return al;
        } else {
            return al;
        }
    }

    /**
     * Stores a header tag; empty keys or values and unknown keys are ignored, and an offset value
     * that does not parse as a long resets offset to 0.
     */
    void parseTag(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (key.equals("ti")) {
            title = value;
            return;
        }
        if (key.equals("al")) {
            album = value;
            return;
        }
        if (key.equals("ar")) {
            artist = value;
            return;
        }
        if (key.equals("by")) {
            author = value;
            return;
        }
        if (key.equals("offset")) {
            try {
                offset = (Long.valueOf(value)).longValue();
                return;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                offset = 0L;
                return;
            }
        }
    }

    public void setLyricData(List newLines, List newTimes, List newWordGroups) {
        currentIndex = 0;
        if (newLines == null || newTimes == null || newWordGroups == null) {
            lines = null;
            times = null;
            wordGroups = null;
            startTime = Integer.MAX_VALUE;
            endTime = Integer.MAX_VALUE;
        } else {
            lines = newLines;
            times = newTimes;
            wordGroups = newWordGroups;
            if (newTimes.isEmpty()) {
                startTime = Integer.MAX_VALUE;
                endTime = Integer.MAX_VALUE;
            } else {
                startTime = (Integer) newTimes.get(currentIndex);
                endTime = timeAt(currentIndex + 1);
            }
        }
    }

    /**
     * Returns computePlayInfo's result. When the current line has word data, the time-based
     * percent is replaced by progress through its words, each word counting 1/size of the line.
     * Example: 4 words, and l is 400 after the line start inside word 1 spanning 200 to 600;
     * (200*100/400 + 100) / 4 + 0.5 gives 38. Before a word's start the percent is index/size, a
     * zero-length word counts as finished, and past every word the percent is 100.
     */
    @Override
    public boolean updateProgress(long l, LyricsDefine.LyricsPlayInfo playInfo) {
        if (!computePlayInfo(l, playInfo)) {
            return false;
        }
        if (playInfo.lineIndex < wordGroups.size()) {
            // Word times are stored relative to the line start, so l is rebased onto the current
            // line's startTime.
            l -= startTime.intValue();
            List list = (List) wordGroups.get(playInfo.lineIndex);
            Iterator iterator = list.iterator();
            do {
                if (!iterator.hasNext()) {
                    playInfo.percent = 100;
                    return true;
                }
                LyricsDefine.OneWord word = (LyricsDefine.OneWord) iterator.next();
                if (l < word.startTime.intValue()) {
                    int size = list.size();
                    playInfo.percent = (int) ((float) (100 * word.index.intValue()) / (float) size + 0.5F);
                    return true;
                }
                if (l <= word.endTime.intValue()) {
                    int size = list.size();
                    if (word.endTime.intValue() - word.startTime.intValue() == 0) {
                        playInfo.percent = (int) ((float) (100 * (word.index.intValue() + 1)) / (float) size + 0.5F);
                        return true;
                    }
                    float wordOffset = 100 * word.index.intValue();
                    float elapsed = (float) (l - word.startTime.intValue()) * 100F;
                    float wordSpan = word.endTime.intValue() - word.startTime.intValue();
                    playInfo.percent = (int) ((elapsed / wordSpan + wordOffset) / (float) size + 0.5F);
                    return true;
                }
            } while (true);
        }
        return true;
    }

    /**
     * Fills this instance from source so that every line fits i pixels at the lyric font size plus
     * 2. Lines for which breakLines returns null are copied unchanged; the others become one line
     * per segment. Returns false only for a null source; with no source data it clears itself and
     * stays dirty.
     */
    public boolean splitFrom(VerbatimLyricsImpl source, int i) {
        if (source == null) {
            return false;
        }
        title = source.getTitle();
        album = source.getAlbum();
        artist = source.getArtist();
        author = source.getAuthor();
        offset = source.getOffset();
        List srcLines = source.getLines();
        List srcTimes = source.getTimes();
        List srcWordGroups = source.getWordGroups();
        if (srcLines == null || srcTimes == null || srcWordGroups == null) {
            setLyricData(null, null, null);
            dirty = true;
            return true;
        }
        ArrayList newLines = new ArrayList();
        ArrayList newTimes = new ArrayList();
        ArrayList newWordGroups = new ArrayList();
        LyricsDefine.OneWord word = null;
        Paint paint = new Paint();
        paint.setTextSize(ScreenUtility.sp2px(LyricsMgrImpl.fontSize) + 2);
        int j = 0;
        do {
            if (j >= srcLines.size()) {
                break;
            }
            String s = (String) srcLines.get(j);
            List segments = breakLines(s, i, paint);
            if (segments == null) {
                newLines.add(s);
                newTimes.add(srcTimes.get(j));
                newWordGroups.add(srcWordGroups.get(j));
            } else {
                Integer lineTime = (Integer) srcTimes.get(j);
                List words = (List) srcWordGroups.get(j);
                // firstWord is the index in words of the segment's first word. timeShift is that
                // word's start relative to the line, and segmentTime is the segment's absolute
                // start.
                int firstWord = 0;
                Integer timeShift = Integer.valueOf(0);
                Integer segmentTime = lineTime;
                for (Iterator iterator = segments.iterator(); iterator.hasNext(); ) {
                    BreakInfo info = (BreakInfo) iterator.next();
                    ArrayList segmentWords = new ArrayList();
                    int wordCount = words.size();
                    int w = firstWord;
                    do {
                        if (w >= wordCount)
                            break;
                        word = (LyricsDefine.OneWord) words.get(w);
                        // A word stays in the segment while its position is before the
                        // segment's end offset; the first word at or past it opens the next segment.
                        if (info.end <= word.position.intValue()) {
                            firstWord = w;
                            break;
                        }
                        // word indices and times become relative to the segment
                        LyricsDefine.OneWord copy = new LyricsDefine.OneWord();
                        copy.text = word.text;
                        copy.position = word.position;
                        copy.index = Integer.valueOf(word.index.intValue() - firstWord);
                        copy.startTime = Integer.valueOf(word.startTime.intValue() - timeShift.intValue());
                        copy.endTime = Integer.valueOf(word.endTime.intValue() - timeShift.intValue());
                        segmentWords.add(copy);
                        w++;
                    } while (true);
                    newLines.add(info.text);
                    newTimes.add(segmentTime);
                    newWordGroups.add(segmentWords);
                    // When the inner loop stopped on a word at or past the segment end, word is
                    // the next segment's first word, and its start sets that segment's time and
                    // shift. Example: line at 10000, words starting at 0, 300 and 700 at positions
                    // 0, 6 and 12, segment end 12. Words 0 and 1 stay, the next segment starts at
                    // 10700, and word 2 becomes index 0 with start 0.
                    if (word != null) {
                        segmentTime = Integer.valueOf(lineTime.intValue() + word.startTime.intValue());
                        timeShift = word.startTime;
                    }
                }
            }
            j++;
        } while (true);
        // Installing the result rewinds the cursor; clearing dirty makes splitForWidth return null
        // for this copy.
        setLyricData(newLines, newTimes, newWordGroups);
        dirty = false;
        return true;
    }

    @Override
    public List getTimes() {
        return times;
    }

    public boolean computePlayInfo(long l, LyricsDefine.LyricsPlayInfo playInfo) {
        l -= offset;
        if (playInfo == null) {
            return false;
        }
        if (l < 0L) {
            playInfo.lineIndex = 0;
            playInfo.percent = 0;
            return false;
        }
        if (l >= startTime.intValue()) {
            if (l < endTime.intValue()) {
                playInfo.lineIndex = currentIndex;
                if (endTime.intValue() - startTime.intValue() == 0) {
                    playInfo.percent = 100;
                } else {
                    float elapsed = 100F * (float) (l - startTime.intValue());
                    float span = endTime.intValue() - startTime.intValue();
                    playInfo.percent = (int) (elapsed / span + 0.5F);
                }
                return true;
            }
            currentIndex++;
        } else {
            if (currentIndex == 0) {
                playInfo.lineIndex = 0;
                playInfo.percent = 0;
                return false;
            }
            currentIndex = 0;
        }
        for (int j = currentIndex; j < times.size(); j++) {
            endTime = (Integer) times.get(j);
            Integer nextTime = timeAt(j + 1);
            if (l < endTime.intValue()) {
                if (j == 0) {
                    startTime = endTime;
                    endTime = nextTime;
                    playInfo.lineIndex = currentIndex;
                    playInfo.percent = 100;
                    return false;
                }
                currentIndex = j - 1;
                startTime = (Integer) times.get(currentIndex);
                playInfo.lineIndex = currentIndex;
                if (endTime.intValue() - startTime.intValue() == 0) {
                    playInfo.percent = 100;
                } else {
                    float elapsed = 100F * (float) (l - startTime.intValue());
                    float span = endTime.intValue() - startTime.intValue();
                    playInfo.percent = (int) (elapsed / span + 0.5F);
                }
                return true;
            }
        }

        // l is at or past the last start time, so the last line is current and its end comes from
        // timeAt as Integer.MAX_VALUE.
        currentIndex = times.size() - 1;
        startTime = (Integer) times.get(currentIndex);
        endTime = timeAt(currentIndex + 1);
        playInfo.lineIndex = currentIndex;
        if (endTime.intValue() - startTime.intValue() == 0) {
            playInfo.percent = 100;
        } else {
            float elapsed = 100F * (float) (l - startTime.intValue());
            float span = endTime.intValue() - startTime.intValue();
            playInfo.percent = (int) (elapsed / span + 0.5F);
        }
        return true;
    }

    @Override
    public LyricsDefine.LyricsType getType() {
        return LyricsDefine.LyricsType.LRCX;
    }

    public List getWordGroups() {
        return wordGroups;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public long getOffset() {
        return offset;
    }

    @Override
    public String getAlbum() {
        return album;
    }

    @Override
    public String getArtist() {
        return artist;
    }
}
