package cn.zenrevik.service.remote.kwplayer;

/**
 * Receives spectrum data of the sound being played.
 */
public interface Spectrum {

    void onFFXData(double[] buf, double[] amp);
}
