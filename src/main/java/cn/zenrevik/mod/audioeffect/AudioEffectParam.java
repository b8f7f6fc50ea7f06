package cn.zenrevik.mod.audioeffect;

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
}
