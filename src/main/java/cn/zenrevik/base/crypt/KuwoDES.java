package cn.zenrevik.base.crypt;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) from the JDK, used to wrap request queries. The key is this project's
 * own; a server that reads such queries decrypts them with the same key.
 */
public class KuwoDES {
    public static final byte[] SECRET_KEY = "zenrevik".getBytes(Charset.forName("US-ASCII"));
    public static final int SECRET_KEY_LENGTH = SECRET_KEY.length;

    /** Encrypts the first len bytes of data with the first 8 of keyLen key bytes. */
    public static byte[] encrypt(byte[] data, int len, byte[] key, int keyLen) {
        try {
            byte[] k = new byte[8];
            System.arraycopy(key, 0, k, 0, Math.min(8, keyLen));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
            return cipher.doFinal(data, 0, len);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
