/*
 * Android resource ID constant for the device_size integer resource.
 */
package cn.dorvino.test.size_base;

public final class R$integer {
    public static final int device_size=0x7f0c0001;
}
