package cn.zenrevik.mod.mobilead.audioad;

import android.text.TextUtils;

import cn.zenrevik.base.util.KwFileUtils;

/**
 * The audio ad of one song: its audio, a big and a small image with where a click on each leads,
 * the statistics ids of the two images, and the local files once downloaded.
 */
public class SongAdInfo {

    private String rid;
    private boolean noAd;
    private String audioUrl;
    private String bigImgUrl;
    private String bigJumpType;
    private String bigJumpUrl;
    private String bigJumpTitle;
    private String smallImgUrl;
    private String smallJumpType;
    private String smallJumpUrl;
    private String smallJumpTitle;
    private String bigCountId;
    private String smallCountId;
    private String bigImgPath;
    private String smallImgPath;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public boolean isNoAd() {
        return noAd;
    }

    public void setNoAd(boolean noAd) {
        this.noAd = noAd;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * Where the audio is downloaded to: AudioAdUtils.audioDir + rid + "." + the audio url's
     * extension; null while rid or audio url is unknown.
     */
    public String getAudioPath() {
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(audioUrl)) {
            return null;
        }
        return AudioAdUtils.audioDir + rid + "." + KwFileUtils.getFileExtension(audioUrl);
    }

    public String getBigImgUrl() {
        return bigImgUrl;
    }

    public void setBigImgUrl(String bigImgUrl) {
        this.bigImgUrl = bigImgUrl;
    }

    public String getBigJumpType() {
        return bigJumpType;
    }

    public void setBigJumpType(String bigJumpType) {
        this.bigJumpType = bigJumpType;
    }

    public String getBigJumpUrl() {
        return bigJumpUrl;
    }

    public void setBigJumpUrl(String bigJumpUrl) {
        this.bigJumpUrl = bigJumpUrl;
    }

    public String getBigJumpTitle() {
        return bigJumpTitle;
    }

    public void setBigJumpTitle(String bigJumpTitle) {
        this.bigJumpTitle = bigJumpTitle;
    }

    public String getSmallImgUrl() {
        return smallImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }

    public String getSmallJumpType() {
        return smallJumpType;
    }

    public void setSmallJumpType(String smallJumpType) {
        this.smallJumpType = smallJumpType;
    }

    public String getSmallJumpUrl() {
        return smallJumpUrl;
    }

    public void setSmallJumpUrl(String smallJumpUrl) {
        this.smallJumpUrl = smallJumpUrl;
    }

    public String getSmallJumpTitle() {
        return smallJumpTitle;
    }

    public void setSmallJumpTitle(String smallJumpTitle) {
        this.smallJumpTitle = smallJumpTitle;
    }

    public String getBigCountId() {
        return bigCountId;
    }

    public void setBigCountId(String bigCountId) {
        this.bigCountId = bigCountId;
    }

    public String getSmallCountId() {
        return smallCountId;
    }

    public void setSmallCountId(String smallCountId) {
        this.smallCountId = smallCountId;
    }

    public String getBigImgPath() {
        return bigImgPath;
    }

    public void setBigImgPath(String bigImgPath) {
        this.bigImgPath = bigImgPath;
    }

    public String getSmallImgPath() {
        return smallImgPath;
    }

    public void setSmallImgPath(String smallImgPath) {
        this.smallImgPath = smallImgPath;
    }
}
