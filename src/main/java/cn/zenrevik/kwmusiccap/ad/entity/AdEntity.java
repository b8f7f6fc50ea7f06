/*
 * Public-field data holder for one ad, with its time window, media file and splash image.
 */
package cn.zenrevik.kwmusiccap.ad.entity;

public class AdEntity {
    public  String adTitle;
    public String advertiser;
    public long startTime;//开始时间
    public long endTime;
    public String errorUrl; //错误上报地址
    public MediaFilesEntity media;
    public AdImgEntity splashImg;
}
