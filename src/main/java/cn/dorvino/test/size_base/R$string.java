/*
 * Android resource ID constant for the app_name string resource.
 */
package cn.dorvino.test.size_base;

public final class R$string {
    public static final int app_name=0x7f070006;
}
