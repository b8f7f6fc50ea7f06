package cn.zenrevik.mod.audioeffect;

import cn.zenrevik.service.remote.kwplayer.CarEffxParams;

/**
 * The effect settings PlayManager last handed to the player.
 */
public class AudioEffectParam {
    public int effectType;
    public EqualizerItem equalizer;
    public short bassStrength;
    public short virtualizerStrength;
    public int leftBalance;
    public int rightBalance;
    /** The car's parameters while the car effect (type 6) is on. */
    public CarEffxParams carParams;
}
