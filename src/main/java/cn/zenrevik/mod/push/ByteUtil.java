package cn.zenrevik.mod.push;

/**
 * Numbers in byte arrays, big-endian.
 */
public class ByteUtil {

    /** The int in the first four bytes (fewer bytes: the ones there, as the high bytes). */
    public static int toInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (i < bytes.length ? bytes[i] & 0xff : 0);
        }
        return value;
    }
}
