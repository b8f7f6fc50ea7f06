package cn.zenrevik.base.scanner;

import java.util.HashSet;
import java.util.Set;

/**
 * What a scan skips and what it reports. Ignored dirs and files are absolute paths in lower case
 * without a trailing separator; formats are extensions with their leading dot (".mp3").
 */
public class ScanFilter {
    /** Songs shorter than this, in the unit of Music.duration (seconds), are rejected. */
    private static final int MIN_SONG_DURATION = 30;
    /** Files smaller than this, in bytes, are skipped while skipping small files is on. */
    private static final long MIN_FILE_SIZE = 50 * 1024;

    private final Set<String> ignoreDirs = new HashSet<String>();
    private final Set<String> ignoreFiles = new HashSet<String>();
    private final Set<String> mFormats = new HashSet<String>();
    private boolean checkDuration = true;
    private boolean skipMinFile = true;

    public Set<String> getIgnoreDirs() {
        return ignoreDirs;
    }

    public Set<String> getIgnoreFiles() {
        return ignoreFiles;
    }

    public Set<String> getmFormats() {
        return mFormats;
    }

    public boolean isCheckDuration() {
        return checkDuration;
    }

    public void setIsCheckDuration(boolean checkDuration) {
        this.checkDuration = checkDuration;
    }

    public boolean isSkipMinFile() {
        return skipMinFile;
    }

    public void setIsSkipMinFile(boolean skipMinFile) {
        this.skipMinFile = skipMinFile;
    }

    public int getMinSongDuration() {
        return MIN_SONG_DURATION;
    }

    public long getMinFileSize() {
        return MIN_FILE_SIZE;
    }
}
