package cn.zenrevik.base.bean;

import java.io.Serializable;

/**
 * Which qualities a song is known to have: bit (1 << MusicQuality.ordinal()) per quality.
 * 0 means nothing is known yet (the quality list has not been fetched).
 */
public class QualityInfos implements Serializable {
    public int qualityFlags;
}
