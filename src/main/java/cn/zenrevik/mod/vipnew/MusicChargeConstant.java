package cn.zenrevik.mod.vipnew;

/**
 * Names of the charge checks, and the billing server's requests.
 */
public class MusicChargeConstant {

    /** The billing server: followed by auth / vipinfo / payaccess / deduct and their parameters. */
    public static final String VIP_HOST = "http://vip.music.example/vip/";

    /** What a song is checked for. */
    public enum AuthType {
        PLAY, DOWNLOAD
    }

    /** Where the check started. */
    public enum MusicChargeEntrance {
        SINGLE_LISTEN, SINGLE_DOWNLOAD, SINGLE_INTERCUT, SINGLE_ADD_LIST, SINGLE_FAVORITE_MUSIC
    }

    /**
     * The billing server's answer for one song: FREE; bought (VIP_BUY: with the VIP download quota,
     * SONG_BUY, ALBUM_BUY); or to be paid: VIP (a VIP plays it), SONG or ALBUM (bought on the phone),
     * SONG_VIP / ALBUM_VIP (a VIP, else bought).
     */
    public enum MusicChargeType {
        FREE, VIP_BUY, SONG_BUY, ALBUM_BUY, VIP, SONG, ALBUM, SONG_VIP, ALBUM_VIP
    }

    /** The qualities as the billing server names them: lossless, perfect (super), high, low. */
    public enum MusicQualityType {
        F, S, H, L
    }
}
