package cn.zenrevik.base.bean.quku;

/**
 * A radio channel; cid is the channel id the radio module plays.
 */
public class RadioInfo extends BaseQukuItem {

    private int cid;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }
}
