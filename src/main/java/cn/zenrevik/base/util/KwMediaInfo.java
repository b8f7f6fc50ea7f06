package cn.zenrevik.base.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The audio file types that the platform's media framework reads (and MediaMetadataRetriever can
 * tag), as file extensions without the dot.
 */
public class KwMediaInfo {
    private static final String[] AUDIO_TYPES = {"mp3", "m4a", "aac", "flac", "ogg", "wav", "amr"};

    public static List<String> getAudioTypes() {
        return new ArrayList<String>(Arrays.asList(AUDIO_TYPES));
    }
}
