package cn.zenrevik.mod.audioeffect;

import cn.zenrevik.service.remote.kwplayer.CarEffxParams;

/**
 * Sound effects (ModMgr.getAudioEffectMgr()): the effect type handed to the player and kept in
 * ConfMgr ("audioeffect"/"effecttype"), the car sound effect (type 6) and the equalizer presets.
 */
public interface IAudioEffectMgr {

    void initEqualizers();

    /**
     * 0 off, 1-4 the effects of the sound-effect page, 6 the car sound effect.
     */
    void setEffectType(int effectType);

    void applyCarEffect(int effectType, CarEffxParams params);

    void reset();

    int getEffectType();
}
