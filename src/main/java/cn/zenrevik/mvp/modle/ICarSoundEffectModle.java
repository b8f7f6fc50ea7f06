package cn.zenrevik.mvp.modle;

import cn.zenrevik.mod.audioeffect.CarBrand;

import java.util.List;

/**
 * Where the car sound-effect page gets its data.
 */
public interface ICarSoundEffectModle {

    /**
     * CarBrandGroups: the hot brands, then the brands by initial letter.
     */
    List loadBrandGroups();

    /**
     * The car the user chose, with its model and parameters; null when none was chosen.
     */
    CarBrand getDefaultCarBrand();
}
