/*
 * Android resource ID constant for the ic_launcher mipmap resource.
 */
package cn.dorvino.test.drawable_yellow;

public final class R$mipmap {
    public static final int ic_launcher=0x7f030000;
}
