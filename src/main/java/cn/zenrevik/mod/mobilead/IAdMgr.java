package cn.zenrevik.mod.mobilead;

import cn.zenrevik.mod.mobilead.audioad.AudioAdConfInfo;

/**
 * The ad module: ad statistics and the audio ad configuration.
 */
public interface IAdMgr {

    /** What a statistics report counts; sent as the lower-case name. */
    enum StatisticsType {
        SHOW
    }

    void init();

    void sendStatistics(StatisticsType sType, String aid);

    /** A null config keeps the one already set. */
    void setAdConfInfo(AudioAdConfInfo adConfInfo);

    /** Null while no audio ad configuration is known. */
    AudioAdConfInfo getAdConfInfo();

    void release();
}
