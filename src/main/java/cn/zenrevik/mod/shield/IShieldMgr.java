package cn.zenrevik.mod.shield;

/**
 * The server's feature switches (the "shield" list): a number per feature name, e.g.
 * CarMessage, CarUpgrade, CarLog, CarShowMV, CarPayMusic, CarKaipingAd.
 */
public interface IShieldMgr {
    /**
     * The switch value of name, 1 when the server gave none.
     */
    int getShowAd(String name);

    /**
     * The switch value of name, def when the server gave none.
     */
    int getShowAd(String name, int def);
}
