package cn.zenrevik.base.bean;

import java.io.Serializable;

/**
 * One file the server offers for a song: its quality, bitrate (kbps), size (bytes) and format.
 */
public class NetResource implements Serializable {

    /** Audio formats a resource comes in. */
    public enum Format {
        AAC, MP3, WMA, OGG, APE, FLAC, UNKNOWN
    }

    public MusicQuality quality;
    public int bitrate;
    public long size;
    public Format format = Format.UNKNOWN;

    public NetResource() {
    }

    public NetResource(MusicQuality quality, int bitrate, long size, Format format) {
        this.quality = quality;
        this.bitrate = bitrate;
        this.size = size;
        this.format = format;
    }
}
