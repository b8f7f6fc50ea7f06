/*
 * Converts between the two quality enums (MusicQuality for listening and the download Quality),
 * reads and writes the play-quality setting stored under music_quality_when_play, and works out
 * the quality a song is or will be played at. The setting is a 1-based index into
 * MusicQuality.values(), with 0 meaning automatic. getPlayMusicQuality resolves 0 from the network
 * type, and the conversion helpers turn the result into a download Quality. curPlayQuality
 * combines the setting, the song's local file and its available resources, and initQualityData
 * uses it to mark the selected row in a quality picker.
 */
package cn.zenrevik.base.util;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.bean.NetResource;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.mod.vipnew.MusicChargeConstant.MusicQualityType;
import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayProxy.PlayLogInfo;
import cn.zenrevik.ui.mine.vipnew.QualityCheckItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QualityUtils {


    /**
     * Returns the configured play quality for any non-null song and Q_AUTO for null; the song's
     * own fields are not read.
     */
    public static Quality checkLocalFileNeedQuality(Music music) {
        return music != null ?
                getPlayQuality()
                : Quality.Q_AUTO;
    }

    /**
     * For a downloaded local file the result is the ordinal of its download quality. Otherwise it
     * starts from the song's quality or the stored setting and becomes the matched resource's
     * quality ordinal plus 1. When no resource matches, it becomes the ordinal of the quality the
     * player logged. A null song gives 0.
     */
    public static int curPlayQuality(Music music) {
        int quality = 0;
        if (music != null) {
            quality = music.quality;
            // A local file counts only when it exists and the song is not flagged as online.
            if (KwFileUtils.isExist(music.filePath) && !music.isOnline) {
                quality = music.downloadQuality.ordinal();
            } else {
                // A quality of 0 on the song falls back to the stored setting, which defaults to 0
                // here, so with nothing set the result stays 0 (automatic).
                if (quality == 0) {
                    quality = ConfMgr.get("", "music_quality_when_play", 0);
                }
                if (quality > 0 && music != null) {
                    // The value is 1-based at this point, so 3 selects MusicQuality.values()[2].
                    NetResource ns = music.getPlayResource(MusicQuality.values()[quality - 1]);
                    if (ns != null) {
                        quality = ns.quality.ordinal() + 1;
                    } else {
                        // Fall back to the quality recorded by the player
                        try {
                            // Any error from the play proxy is ignored and leaves the quality as
                            // it was, and a logged quality of 0 is skipped.
                            PlayLogInfo info = MainService.getPlayProxy().getPlayLogInfo();
                            if (info != null && info.quality != 0) {
                                quality = Quality.fromInt(info.quality).ordinal();
                            }
                        } catch (Throwable e) {
                        }
                    }
                }
            }
        }
        return quality;
    }

    /**
     * Null, or a value outside the four mapped qualities such as Q_AUTO, yields FLUENT.
     */
    public static MusicQuality downloadQualityToMusicQuality(Quality paramQuality) {
        MusicQuality localMusicQuality = MusicQuality.FLUENT;
        if (paramQuality != null) {
            if (paramQuality == Quality.Q_LOSSLESS) {
                localMusicQuality = MusicQuality.LOSSLESS;
            } else if (paramQuality == Quality.Q_PERFECT) {
                localMusicQuality = MusicQuality.PERFECT;
            } else if (paramQuality == Quality.Q_HIGH) {
                localMusicQuality = MusicQuality.HIGHQUALITY;
            } else if (paramQuality == Quality.Q_LOW) {
                localMusicQuality = MusicQuality.FLUENT;
            }
        }

        return localMusicQuality;
    }

    /**
     * Null or unmapped input yields null here, whereas downloadQualityToMusicQuality falls back to
     * FLUENT.
     */
    public static MusicQualityType downloadQualityToMusicQualityType(Quality paramQuality) {
        MusicQualityType localMusicQualityType = null;
        if (paramQuality != null) {
            if (paramQuality == Quality.Q_LOSSLESS) {
                localMusicQualityType = MusicQualityType.F;
            } else if (paramQuality == Quality.Q_PERFECT) {
                localMusicQualityType = MusicQualityType.S;
            } else if (paramQuality == Quality.Q_HIGH) {
                localMusicQualityType = MusicQualityType.H;
            } else if (paramQuality == Quality.Q_LOW) {
                localMusicQualityType = MusicQualityType.L;
            }
        }
        return localMusicQualityType;
    }


    /**
     * Returns the stored setting, or the listen mode from settings when nothing has been saved.
     */
    public static int getConfigQuality() {
        return ConfMgr.get("", "music_quality_when_play",
                SettingsDefualtValueUtls.getListenMode());
    }

    /**
     * Works like curPlayQuality but ignores the song's own quality field and has no fallback to
     * the player log. A null song skips the local-file check and returns the setting as stored.
     */
    public static int getMusicNowPlayingQuality(Music music) {
        int quality = 0;
        if (music != null && KwFileUtils.isExist(music.filePath) && !music.isOnline) {
            quality = music.downloadQuality.ordinal();
        } else {
            quality = ConfMgr.get("", "music_quality_when_play", quality);
            if (quality > 0 && music != null) {
                NetResource ns = music.getPlayResource(MusicQuality.values()[quality - 1]);
                if (ns != null) {
                    quality = ns.quality.ordinal() + 1;
                }
            }
        }
        return quality;

    }

    /**
     * Example: a setting of 0 on a 2G network gives pos 1, so values()[0]; on any other network it
     * gives pos 2, so values()[1]. A setting of 3 gives values()[2].
     */
    public static MusicQuality getPlayMusicQuality() {
        int pos = getConfigQuality();
        if (pos == 0) {
            if (NetworkStateUtil.getNetworkTypeName().equals("2G")) {
                pos = 1;
            } else {
                pos = 2;
            }
        }
        pos = pos - 1;
        return MusicQuality.values()[pos];
    }

    public static Quality getPlayQuality() {
        return QualityUtils.musicQualityToDownloadQuality(getPlayMusicQuality());
    }

    /**
     * For songs flagged as VIP quality, raises the configured quality to Q_PERFECT when its
     * ordinal is below Q_PERFECT's. Higher settings are kept as they are.
     */
    public static Quality getPlayQualityNew(Music music) {
        Quality quality = QualityUtils.musicQualityToDownloadQuality(getPlayMusicQuality());
        if (music != null && music.isVipQuality() && quality.ordinal() < Quality.Q_PERFECT.ordinal()) {
            quality = Quality.Q_PERFECT;
        }
        return quality;
    }

    /**
     * Builds the rows of the quality picker. The automatic row comes first and is left out for
     * VIP-quality songs. Then comes one row for each quality the song has a resource for, in
     * descending enum ordinal. Each row's ordinal is the 1-based setting value, and a row is
     * checked when that value equals curPlayQuality.
     */
    public static List initQualityData(Music music) {
        List<QualityCheckItem> checkItemList = new ArrayList<>();
        QualityCheckItem item = new QualityCheckItem();
        item.mName = "自动选择";
        item.ordinal = 0;
        if (!music.isVipQuality()) {
            checkItemList.add(0, item);
        }
        int curQuality = QualityUtils.curPlayQuality(music);
        // The automatic row is marked checked even when it was not added to the list.
        if (curQuality == 0) {
            item.isChecked = true;
        } else {
            item.isChecked = false;
        }
        MusicQuality[] values;
        if (music.isVipQuality()) {
            values = new MusicQuality[]{MusicQuality.PERFECT, MusicQuality.LOSSLESS};
        } else {
            values = MusicQuality.values();
        }
        // Sorting with reverseOrder puts enum constants in descending ordinal order. values()
        // returns a fresh array, so sorting it does not change the enum.
        Arrays.sort(values, Collections.reverseOrder());
        DecimalFormat df = new DecimalFormat("0.00");
        for (int i = 0; i < values.length; i++) {
            MusicQuality q = values[i];
            NetResource ns = music.getResource(q);
            if (ns != null) {
                StringBuilder sb = new StringBuilder();
                QualityCheckItem appQt = new QualityCheckItem();
                // Divides the size twice by 1024 and keeps two decimals; for example, 5242880
                // gives "5.00".
                String sizeStr = df.format(ns.size / 1024f / 1024f);
                // The lossless row shows the format name, and every other row shows the bitrate.
                if (q == MusicQuality.LOSSLESS) {
                    sb.append("[").append(sizeStr).append("Mb").append("/")
                            .append(ns.format.name()).append("]");
                } else {
                    sb.append("[").append(sizeStr).append("Mb").append("/")
                            .append(ns.bitrate).append("kbps]");
                }
                // When this option is on and the user is logged out, the LOSSLESS and PERFECT rows
                // get a logged-in-only note. The note is cleared again for the row that matches
                // the quality the song was downloaded at.
                boolean isopen = ConfMgr.get("appconfig",
                        "key_open_login_quality", false);
                if (isopen) {
                    if ((q == MusicQuality.LOSSLESS || q == MusicQuality.PERFECT)
                            && ModMgr.getUserInfoMgr().getLoginState() == UserInfo.STATE_LOGOUT) {
                        appQt.desc = "登录用户专享";
                    }
                    if (music.downloadQuality == Quality.Q_LOSSLESS
                            && q == MusicQuality.LOSSLESS
                            || (music.downloadQuality == Quality.Q_PERFECT && q == MusicQuality.PERFECT)) {
                        appQt.desc = "";
                    }
                }
                appQt.ordinal = q.ordinal() + 1;
                appQt.mSize = sb.toString();
                appQt.mName = q.getName();
                if (curQuality == (q.ordinal() + 1)) {
                    appQt.isChecked = true;
                } else {
                    appQt.isChecked = false;
                }
                checkItemList.add(appQt);
            }
        }
        return checkItemList;
    }

    /**
     * Reverses downloadQualityToMusicQuality for the four named tiers; null input gives null.
     */
    public static Quality musicQualityToDownloadQuality(MusicQuality paramMusicQuality) {
        Quality localQuality = null;
        if (paramMusicQuality != null) {
            if (paramMusicQuality == MusicQuality.LOSSLESS) {
                localQuality = Quality.Q_LOSSLESS;
            } else if (paramMusicQuality == MusicQuality.PERFECT) {
                localQuality = Quality.Q_PERFECT;
            } else if (paramMusicQuality == MusicQuality.HIGHQUALITY) {
                localQuality = Quality.Q_HIGH;
            } else if (paramMusicQuality == MusicQuality.FLUENT) {
                localQuality = Quality.Q_LOW;
            }
        }
        return localQuality;
    }

    public static void resetQuality() {
        // Clears any setting whose value is above Q_HIGH's ordinal back to 0, so the automatic
        // choice applies from then on.
        if (getConfigQuality() > Quality.Q_HIGH.ordinal()) {
            ConfMgr.set("",
                    "music_quality_when_play", 0, false);
        }
    }

    /**
     * The value is stored without a range check. Readers index MusicQuality.values() with value
     * minus 1, so it must be 0 or a valid 1-based index.
     */
    public static void savePlayQuality(int quality) {
        ConfMgr.set("",
                "music_quality_when_play", quality, false);
    }
}
