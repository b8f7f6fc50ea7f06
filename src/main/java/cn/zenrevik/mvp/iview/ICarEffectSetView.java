package cn.zenrevik.mvp.iview;

import cn.zenrevik.mod.audioeffect.CarBrand;

import java.util.List;

/**
 * The car sound-effect page as its presenter sees it.
 */
public interface ICarEffectSetView {

    /**
     * Shows the car list: CarBrandGroups, the hot brands first.
     */
    void refresh(List data);

    /**
     * Shows the user's car (the chosen brand and model) and whether the effect is on.
     */
    void refreshLeftPanel(CarBrand brand);

    void showUnSetedPanel();

    void showHadSetedPanel();

    void showProgressDialog();

    void hideProgressDialog();
}
