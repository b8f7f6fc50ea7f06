package cn.zenrevik.base.bean.quku;

import cn.zenrevik.base.bean.Music;

/**
 * A song of the online catalogue, as a search or a list gives it; getMusic() makes the playable Music.
 */
public class MusicInfo extends BaseQukuItem {

    private long rid;
    private String artist;
    private String album;
    private String format;
    private int duration;
    private String tag;
    private String mvFlag;
    private String mvQuality;
    private int pay;
    private int carType;
    private String uploader;
    private String uptime;

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** "1" when the song has an MV. */
    public String getMvFlag() {
        return mvFlag;
    }

    public void setMvFlag(String mvFlag) {
        this.mvFlag = mvFlag;
    }

    public String getMvQuality() {
        return mvQuality;
    }

    public void setMvQuality(String mvQuality) {
        this.mvQuality = mvQuality;
    }

    public int getPay() {
        return pay;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    public int getCarType() {
        return carType;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public String getUploader() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public String getUptime() {
        return uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public Music getMusic() {
        Music music = new Music();
        music.rid = rid;
        music.name = getName();
        music.artist = artist;
        music.album = album;
        music.duration = duration;
        music.pay = pay;
        music.hasMv = "1".equals(mvFlag);
        music.mvQuality = mvQuality;
        music.imageUrl = getImageUrl();
        return music;
    }
}
