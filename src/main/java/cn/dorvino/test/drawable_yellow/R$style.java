/*
 * Android resource ID constants for three style resources, referenced by name.
 */
package cn.dorvino.test.drawable_yellow;

public final class R$style {
    public static final int AppTheme=0x7f0a000b;
    public static final int KuwoMvSeekBar=0x7f0a000d;
    public static final int KuwoProgressBar=0x7f0a000e;
}
