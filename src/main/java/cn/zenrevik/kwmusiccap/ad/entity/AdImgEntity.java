/*
 * Public-field data holder for one ad image: its resource, click and tracking strings, duration,
 * skip offset and pixel size.
 */
package cn.zenrevik.kwmusiccap.ad.entity;

public class AdImgEntity {
    public String altText;
    public String clickThrough;
    public String clickTracking;
    public int duration;
    public String staticResource;//资源地址
    public String adSlotID;//广告位 ID
    public String trackingEvents;//日志
    public int skipoffset;
    public int height;
    public int width;
}
