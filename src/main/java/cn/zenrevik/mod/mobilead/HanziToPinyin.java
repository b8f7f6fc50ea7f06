package cn.zenrevik.mod.mobilead;

/**
 * Tokens of a Chinese-to-pinyin split; only the separator between tokens is used here.
 */
public class HanziToPinyin {

    public static class Token {
        /** Separates tokens when they are joined into one string. */
        public static final String SEPARATOR = " ";
    }
}
