package cn.zenrevik.base.crypt;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks).
 */
public class Base64Coder {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Encodes the UTF-8 bytes of the string. */
    public static String encode(String s) {
        return new String(encode(s.getBytes(UTF8), s.getBytes(UTF8).length));
    }

    /** Encodes the first len bytes of data. */
    public static char[] encode(byte[] data, int len) {
        return Base64.encodeToString(data, 0, len, Base64.NO_WRAP).toCharArray();
    }
}
