package cn.zenrevik.service.remote.kwplayer;

/**
 * A car sound-effect preset: ten equalizer bands (-1200 to 1200), eight speaker settings and the
 * volume, as a percentage of the maximum, that goes with it.
 */
public class CarEffxParams {
    public int[] eqValues = new int[10];
    public int speakerCount;
    public int lFreqSpkCompMode;
    public int hFreqSpkCompMode;
    public int bassGain;
    public int clarity;
    public int surround360;
    public int imageEnhance;
    public int rearVolume;
    public int volume = 100;
}
