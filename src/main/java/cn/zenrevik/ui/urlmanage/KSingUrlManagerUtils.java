package cn.zenrevik.ui.urlmanage;

import cn.zenrevik.base.config.KuwoUrl;
import cn.zenrevik.base.crypt.Base64Coder;
import cn.zenrevik.base.crypt.KuwoDES;

/**
 * Urls whose parameters travel encrypted: the same encoding the encrypted query server takes
 * (see MusicQualityUtils).
 */
public class KSingUrlManagerUtils {

    /**
     * prefix followed by the Base64 of the KuwoDES-encrypted parameters (not url-encoded: the server reads
     * the raw query), with the server setting applied.
     */
    public static String createUrl(String prefix, byte[] params) {
        byte[] encrypted = KuwoDES.encrypt(params, params.length, KuwoDES.SECRET_KEY, KuwoDES.SECRET_KEY_LENGTH);
        String query = new String(Base64Coder.encode(encrypted, encrypted.length));
        return KuwoUrl.applyServerHost(prefix + query);
    }
}
