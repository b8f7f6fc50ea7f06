package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;
import cn.zenrevik.mod.audioeffect.CarBrand;

/**
 * Car sound-effect preset changes, sent on MessageID.OBSERVER_CAR_EFFECT.
 */
public interface ICarSoundEffectObserver extends IObserverBase {
    void onCarSoundEffectChanged(CarBrand brand);
}
