package cn.zenrevik.base.bean;

import java.io.File;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.zenrevik.base.bean.vipnew.MusicAuthInfo;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.service.DownloadProxy;

/**
 * A song (also an MV, which is kept as a Music whose rid is the MV id).
 * <p>
 * Identity: an online song is known by its rid (> 0), a local one (rid <= 0) by its file path.
 * equals/hashCode and isSameMusic follow that rule, so lists find a song again in copies of it.
 * <p>
 * pay holds the server's pay bits (PAY_* below); the charge and copyright checks read them.
 * resources is the list of files the server offers (NetResource), filled by parseResource.
 */
public class Music implements Serializable, Cloneable {

    /** Every quality is charged to play. */
    public static final int PAY_PLAY_CHARGED = 0x1;
    /** Downloading is charged. */
    public static final int PAY_DOWNLOAD_CHARGED = 0x2;
    /** Offered in the VIP qualities only (perfect and lossless). */
    public static final int PAY_VIP_QUALITY = 0x4;
    /** Only VIP users play it. */
    public static final int PAY_VIP_ONLY = 0x8;
    /** No copyright here: it is not played, liked or downloaded. */
    public static final int PAY_NO_COPYRIGHT = 0x10;
    /** Download is not offered. */
    public static final int PAY_NO_DOWNLOAD = 0x20;
    /** Taken down: shown greyed, nothing can be done with it. */
    public static final int PAY_DISABLED = 0x40;

    /** Whether a local song's file was found on the last check. */
    public enum LocalFileState {
        NOT_CHECK, EXIST, NOT_EXIST
    }

    public long rid;
    public String name;
    public String artist;
    public String album;
    /** Seconds. */
    public int duration;
    public String filePath;
    public long fileSize;
    public String fileFormat;
    public String onlineKey;
    public KwDate createTime;
    public Date date;
    public LocalFileState localFileState = LocalFileState.NOT_CHECK;

    /** Play quality as DownloadProxy.Quality's ordinal; 0 = automatic. */
    public int quality;
    /** The quality the song's file was downloaded in. */
    public DownloadProxy.Quality downloadQuality = DownloadProxy.Quality.Q_AUTO;
    /** The quality asked for by the download under way. */
    public DownloadProxy.Quality downQuality = DownloadProxy.Quality.Q_AUTO;
    public boolean autoQuality;
    public boolean qualityChanged;
    public int selectedQuality;
    public boolean playFailed;
    public boolean forceOnline;
    public boolean isOnline;
    public int playMode;
    public int encryptType;

    public int pay;
    public boolean fpay;
    public int payType;
    public int vipType;
    public boolean forceCharge;
    public boolean authChecking;
    public int authCheckState;
    /** The billing server's charge answers for this song (MusicChargeTask fills them). */
    public MusicAuthInfo authInfo = new MusicAuthInfo();

    public boolean hasMv;
    /** The MV qualities, e.g. "MP4L;MP4" (MP4 = high, MP4L = low). */
    public String mvQuality;
    public String mvResource;
    public long downSize;
    public String downloadUrl;
    public String imageUrl;

    /** Where the song was picked (logs). */
    public int source;
    public String sourceType;
    public String listName;
    public long listId;
    public int listPosition;
    public String sourceItemName;
    public long sourceItemId;
    public int sourcePosition;
    public int position;

    public String audioAdId;
    public String floatAdId;

    /** A program (radio broadcast item) rather than a song. */
    public boolean program;

    private long dbId;
    private boolean external;
    private ArrayList<NetResource> resources = new ArrayList<NetResource>();

    /** local_sort_type 1: by song name. */
    public static final Comparator<Music> SORT_ONE = new Comparator<Music>() {
        @Override
        public int compare(Music a, Music b) {
            return compareText(a.name, b.name);
        }
    };

    /** local_sort_type 2: by artist, then song name. */
    public static final Comparator<Music> SORT_TWO = new Comparator<Music>() {
        @Override
        public int compare(Music a, Music b) {
            int c = compareText(a.artist, b.artist);
            return c != 0 ? c : compareText(a.name, b.name);
        }
    };

    /** local_sort_type 3: newest added first. */
    public static final Comparator<Music> SORT_THREE = new Comparator<Music>() {
        @Override
        public int compare(Music a, Music b) {
            long ta = a.createTime == null ? 0 : a.createTime.getTime();
            long tb = b.createTime == null ? 0 : b.createTime.getTime();
            return ta < tb ? 1 : (ta > tb ? -1 : 0);
        }
    };

    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

    private static int compareText(String a, String b) {
        synchronized (COLLATOR) {
            return COLLATOR.compare(a == null ? "" : a, b == null ? "" : b);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public String getName() {
        return name;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public boolean isExternal() {
        return external;
    }

    /** The file lies on another disk than the main storage. */
    public void setExternal(boolean external) {
        this.external = external;
    }

    /** A song that can go into a list: it has a rid or a file. */
    public boolean isValid() {
        return rid > 0 || !isEmpty(filePath);
    }

    public boolean isOnline() {
        return rid > 0;
    }

    /** A song with no online identity (a scanned file). */
    public boolean isLocalOnly() {
        return rid <= 0;
    }

    /** A local song: no rid, known by its file. */
    public boolean isLocalFile() {
        return rid <= 0 && !isEmpty(filePath);
    }

    /** Its file (a local song's or a download's) is on disk. */
    public boolean hasLocalFile() {
        return !isEmpty(filePath) && new File(filePath).exists();
    }

    public boolean isProgram() {
        return program;
    }

    /** The same song: by rid for online songs, by file path for local ones. */
    public boolean isSameMusic(Music other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (rid > 0 || other.rid > 0) {
            return rid == other.rid;
        }
        return !isEmpty(filePath) && filePath.equals(other.filePath);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Music && isSameMusic((Music) o);
    }

    @Override
    public int hashCode() {
        if (rid > 0) {
            return (int) (rid ^ (rid >>> 32));
        }
        return filePath == null ? 0 : filePath.hashCode();
    }

    /** A copy to put into another list; its resource list is its own. */
    public Music copy() {
        try {
            Music m = (Music) super.clone();
            m.resources = new ArrayList<NetResource>(resources);
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public boolean hasCopyright() {
        return (pay & PAY_NO_COPYRIGHT) == 0;
    }

    public boolean isDisabled() {
        return (pay & PAY_DISABLED) != 0;
    }

    public boolean isDownloadDisabled() {
        return (pay & PAY_NO_DOWNLOAD) != 0;
    }

    /** An online song that may be offered for download. */
    public boolean canDownload() {
        return rid > 0 && hasCopyright() && !isDisabled() && !isDownloadDisabled();
    }

    public boolean isVipOnly() {
        return (pay & PAY_VIP_ONLY) != 0;
    }

    public boolean isVipQuality() {
        return (pay & PAY_VIP_QUALITY) != 0;
    }

    public boolean isAllQualityCharged() {
        return (pay & PAY_PLAY_CHARGED) != 0;
    }

    public boolean isFreeDownload() {
        return (pay & PAY_DOWNLOAD_CHARGED) == 0;
    }

    /** Playable without any charge. */
    public boolean isPlayable() {
        return hasCopyright() && !isDisabled() && !isAllQualityCharged() && !isVipOnly();
    }

    /**
     * Whether this quality plays without a charge: not for charged or VIP-only songs, not in the VIP
     * qualities, and (once the resources are known) only a quality the song has.
     */
    public boolean canPlayQuality(MusicQuality q) {
        if (q == null || isAllQualityCharged() || isVipOnly() || isVipQuality()
                || q.ordinal() >= MusicQuality.PERFECT.ordinal()) {
            return false;
        }
        return resources.isEmpty() || getResource(q) != null;
    }

    public boolean hasHighQualityMv() {
        return hasMvQuality("MP4");
    }

    public boolean hasLowQualityMv() {
        return hasMvQuality("MP4L");
    }

    private boolean hasMvQuality(String q) {
        if (isEmpty(mvQuality)) {
            return false;
        }
        for (String part : mvQuality.split("[^A-Za-z0-9]+")) {
            if (part.equalsIgnoreCase(q)) {
                return true;
            }
        }
        return false;
    }

    /** The files the server offers for this song (live list). */
    public List<NetResource> getResources() {
        return resources;
    }

    /** The resource of exactly this quality, or null. */
    public NetResource getResource(MusicQuality q) {
        for (NetResource r : resources) {
            if (r.quality == q) {
                return r;
            }
        }
        return null;
    }

    /** The highest quality resource (the higher bitrate among equals), or null. */
    public NetResource getBestResource() {
        NetResource best = null;
        for (NetResource r : resources) {
            if (r.quality == null) {
                continue;
            }
            if (best == null || r.quality.ordinal() > best.quality.ordinal()
                    || (r.quality == best.quality && r.bitrate > best.bitrate)) {
                best = r;
            }
        }
        return best;
    }

    /** What plays for the chosen quality: that quality, else the best one below it; or null. */
    public NetResource getPlayResource(MusicQuality q) {
        NetResource found = null;
        for (NetResource r : resources) {
            if (r.quality == null || q == null || r.quality.ordinal() > q.ordinal()) {
                continue;
            }
            if (found == null || r.quality.ordinal() > found.quality.ordinal()) {
                found = r;
            }
        }
        return found;
    }

    /** Which qualities are known: bit (1 << ordinal) per resource; 0 before the list is fetched. */
    public QualityInfos getQualityInfo() {
        QualityInfos infos = new QualityInfos();
        for (NetResource r : resources) {
            if (r.quality != null) {
                infos.qualityFlags |= 1 << r.quality.ordinal();
            }
        }
        return infos;
    }

    /**
     * Reads the quality list the server answers for "type=audio_res" into resources and returns how
     * many resources it holds (> 0 = success). The answer is text, one file a line, each
     * "bitrate=&lt;kbps&gt;;format=&lt;mp3|aac|flac...&gt;;size=&lt;bytes&gt;"; the quality follows from
     * the bitrate (DownloadProxy.Quality.fromBitrate). Other lines are skipped.
     */
    public int parseResource(String text) {
        resources.clear();
        if (text == null) {
            return 0;
        }
        for (String line : text.split("\n")) {
            int bitrate = 0;
            long size = 0;
            NetResource.Format format = null;
            for (String field : line.trim().split(";")) {
                int eq = field.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = field.substring(0, eq).trim();
                String value = field.substring(eq + 1).trim();
                try {
                    if ("bitrate".equals(key)) {
                        bitrate = Integer.parseInt(value);
                    } else if ("size".equals(key)) {
                        size = Long.parseLong(value);
                    } else if ("format".equals(key)) {
                        format = formatOf(value);
                    }
                } catch (NumberFormatException e) {
                    bitrate = 0;
                    break;
                }
            }
            DownloadProxy.Quality q = DownloadProxy.Quality.fromBitrate(bitrate);
            if (format != null && q != DownloadProxy.Quality.Q_AUTO) {
                resources.add(new NetResource(MusicQuality.values()[q.ordinal() - 1], bitrate, size, format));
            }
        }
        return resources.size();
    }

    private static NetResource.Format formatOf(String name) {
        for (NetResource.Format f : NetResource.Format.values()) {
            if (f.name().equalsIgnoreCase(name)) {
                return f;
            }
        }
        return NetResource.Format.UNKNOWN;
    }
}
