/*
 * Android resource ID constant for the string resource app_name.
 */
package cn.zenrevik.ijkplayer;

public final class R$string {
    public static final int app_name=0x7f070006;
}
