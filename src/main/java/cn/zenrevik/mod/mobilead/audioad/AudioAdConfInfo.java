package cn.zenrevik.mod.mobilead.audioad;

/**
 * Limits of audio ads: minutes of listening before the first one, ads per day, minutes between two.
 */
public class AudioAdConfInfo {

    private final int startPlayTime;
    private final int popTimes;
    private final int popInterval;

    public AudioAdConfInfo(int startPlayTime, int popTimes, int popInterval) {
        this.startPlayTime = startPlayTime;
        this.popTimes = popTimes;
        this.popInterval = popInterval;
    }

    /** Minutes. */
    public int getStartPlayTime() {
        return startPlayTime;
    }

    public int getPopTimes() {
        return popTimes;
    }

    /** Minutes. */
    public int getPopInterval() {
        return popInterval;
    }
}
