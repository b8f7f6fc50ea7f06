package cn.zenrevik.mod.vipnew;

import cn.zenrevik.base.bean.Music;

/**
 * Songs downloaded with the VIP download quota are stored encrypted (Music.encryptType, read by the
 * download and the local player); offline, a VIP song plays only for a VIP.
 */
public class VipEncryptUtil {

    /** Marks the song to be stored encrypted when it is downloaded. */
    public static void encrypt(Music music) {
        if (music != null) {
            music.encryptType = 1;
        }
    }

    /** The song's encrypted download is on disk. */
    public static boolean hasEncryptFile(Music music) {
        return music != null && music.encryptType != 0 && music.hasLocalFile();
    }

    /**
     * Whether the song may be played without the network: a song that is no VIP song (vipType 0)
     * always, a VIP song only while the user is a VIP.
     */
    public static boolean canPlayOffline(long rid, int vipType) {
        return vipType == 0 || MusicChargeUtils.isVip();
    }
}
