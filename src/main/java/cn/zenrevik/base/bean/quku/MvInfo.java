package cn.zenrevik.base.bean.quku;

/**
 * An MV: a song (its rid) that has a video.
 */
public class MvInfo extends MusicInfo {
}
