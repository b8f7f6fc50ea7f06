package cn.zenrevik.mod.mobilead;

/**
 * One brand label of the ad configuration: a token and the one it replaces.
 */
public class LabelInfoData {

    private String newToken;
    private String oldToken;

    public String getNewToken() {
        return newToken;
    }

    public void setNewToken(String newToken) {
        this.newToken = newToken;
    }

    public String getOldToken() {
        return oldToken;
    }

    public void setOldToken(String oldToken) {
        this.oldToken = oldToken;
    }
}
