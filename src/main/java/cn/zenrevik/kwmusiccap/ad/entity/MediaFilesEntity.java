/*
 * Public-field data holder for one ad media file; the constructor creates an empty icons object,
 * so icons starts non-null.
 */
package cn.zenrevik.kwmusiccap.ad.entity;

public class MediaFilesEntity {
    public int id;
    public String clickThrough;
    public String clickTracking;
    public int duration;
    public String staticResource;//资源地址
    public String trackingEvents;//日志
    public int skipoffset;
    public int bitrate;
    public AdImgEntity icons;

    public MediaFilesEntity() {
        icons = new AdImgEntity();
    }
}
