package cn.zenrevik.service.kwplayer.codec;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The audio formats the player decodes, as file extensions without the dot.
 */
public class DecoderManager {
    private static final String[] SUPPORT_FORMATS = {"mp3", "aac", "m4a", "flac", "ape", "wav", "wma"};

    /** A new list on each call; the caller may change it. */
    public static ArrayList<String> getSupportFormats() {
        return new ArrayList<String>(Arrays.asList(SUPPORT_FORMATS));
    }
}
