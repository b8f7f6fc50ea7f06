package cn.zenrevik.base.util;

import android.content.Context;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ICarSoundEffectObserver;
import cn.zenrevik.mod.audioeffect.CarBrand;
import cn.zenrevik.mod.audioeffect.CarBrandModle;
import cn.zenrevik.service.remote.kwplayer.CarEffxParams;

/**
 * The car sound effect (effect type 6): the user's car (kept in ConfMgr "appconfig" under
 * key_car_sound_effect_{index,brand,module,file}_default), its parameters as the player has them,
 * and those it had when opened (for cancel).
 */
public final class CarSoundEffectManager {
    public static final int CAR_EFFECT_TYPE = 6;

    private static final CarSoundEffectManager instance = new CarSoundEffectManager();

    private CarBrand carBrand;
    private CarEffxParams openedParams;

    private CarSoundEffectManager() {
    }

    public static CarSoundEffectManager getInstance() {
        return instance;
    }

    /**
     * Keeps brand/modle as the user's car. When the car sound effect is on the new car's
     * parameters go to the player at once; otherwise switching it on (VIP only) does that.
     */
    public void chooseCarBrand(Context context, CarBrand brand, CarBrandModle modle) {
        String file = brand.getName() + "_" + modle.getName() + ".txt";
        ConfMgr.setStringValue("appconfig", "key_car_sound_effect_index_default", brand.getIndex(), false);
        ConfMgr.setStringValue("appconfig", "key_car_sound_effect_brand_default", brand.getName(), false);
        ConfMgr.setStringValue("appconfig", "key_car_sound_effect_module_default", modle.getId(), false);
        ConfMgr.setStringValue("appconfig", "key_car_sound_effect_file_default", file, false);
        if (ConfMgr.getIntValue("appconfig", "key_sound_effect", 0) == CAR_EFFECT_TYPE) {
            openCarSoundEffect(context, brand.getIndex(), brand.getName(), modle.getId(), file);
        } else {
            notifyChanged();
        }
    }

    /**
     * Hands the parameters of the car (module: its model id) to the player: those the user saved
     * in file if any, else the tuned ones. Nothing happens while no car is chosen.
     */
    public void openCarSoundEffect(Context context, String index, String brand, String module, String file) {
        CarBrand car = CarSoundEffectUtil.loadCarEffectParamsFromDatabase(module);
        if (car == null) {
            ToastUtil.showDefault("请先选择您的车型");
            return;
        }
        CarEffxParams saved = CarEffectParamUtil.loadParamFromLocal(file);
        if (saved != null) {
            car.getCarBrandModle().setEffxParams(saved);
        }
        carBrand = car;
        openedParams = CarEffectParamUtil.copy(car.getCarBrandModle().getEffxParams());
        ModMgr.getAudioEffectMgr().applyCarEffect(CAR_EFFECT_TYPE, car.getCarBrandModle().getEffxParams());
        ConfMgr.setIntValue("appconfig", "key_sound_effect", CAR_EFFECT_TYPE, true);
        notifyChanged();
    }

    public void closeSoundCarEffect() {
        ModMgr.getAudioEffectMgr().setEffectType(0);
        ConfMgr.setIntValue("appconfig", "key_sound_effect", 0, true);
        notifyChanged();
    }

    /**
     * The user's car as opened, with its chosen model and live parameters; null before opening.
     */
    public CarBrand getCarBrand() {
        return carBrand;
    }

    /**
     * The edited parameters go to the player (they are kept only when saved to a file).
     */
    public void changeCarSoundEffect(CarEffxParams params) {
        ModMgr.getAudioEffectMgr().applyCarEffect(CAR_EFFECT_TYPE, params);
    }

    /**
     * Back to the parameters the car had when the effect was opened.
     */
    public void revertCarSoundEffect() {
        if (carBrand == null || openedParams == null) {
            return;
        }
        carBrand.getCarBrandModle().setEffxParams(CarEffectParamUtil.copy(openedParams));
        changeCarSoundEffect(carBrand.getCarBrandModle().getEffxParams());
    }

    /**
     * Back to the tuned parameters of the car's model.
     */
    public void presetCarSoundEffect(Context context) {
        if (carBrand == null) {
            return;
        }
        CarBrand preset = CarSoundEffectUtil.loadCarEffectParamsFromDatabase(carBrand.getCarBrandModle().getId());
        if (preset != null) {
            carBrand.getCarBrandModle().setEffxParams(preset.getCarBrandModle().getEffxParams());
            changeCarSoundEffect(carBrand.getCarBrandModle().getEffxParams());
        }
    }

    private void notifyChanged() {
        final CarBrand brand = carBrand;
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CAR_EFFECT, new MessageManager.Caller<ICarSoundEffectObserver>() {
            @Override
            public void call() {
                ob.onCarSoundEffectChanged(brand);
            }
        });
    }
}
