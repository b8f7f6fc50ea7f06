package cn.zenrevik.base.bean.quku;

/**
 * A list of MVs of the online catalogue.
 */
public class MvPlInfo extends BaseQukuItem {

    private String mvPlDigest;

    public String getMvPlDigest() {
        return mvPlDigest;
    }

    public void setMvPlDigest(String mvPlDigest) {
        this.mvPlDigest = mvPlDigest;
    }
}
