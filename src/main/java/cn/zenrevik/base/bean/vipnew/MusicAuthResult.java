package cn.zenrevik.base.bean.vipnew;

import cn.zenrevik.mod.vipnew.MusicChargeConstant.MusicChargeType;

import java.io.Serializable;

/**
 * What the billing server says about playing or downloading one song in one quality.
 */
public class MusicAuthResult implements Serializable {
    public MusicChargeType chargeType;
    /** What it costs (songs of a VIP download quota, or the price), 0 when free. */
    public double price;

    public MusicAuthResult(MusicChargeType chargeType, double price) {
        this.chargeType = chargeType;
        this.price = price;
    }
}
