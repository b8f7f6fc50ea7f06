/*
 * Keeps the skin picker's header in the current skin's colours. On a skin change, it reloads
 * skin_txt_light_color from SkinMgr into the fragment's three header labels. The add and delete
 * callbacks do nothing.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.observers.ISkinManagerObserver;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.skin.SkinMgr;

class SkinPickerSkinObserver implements ISkinManagerObserver {
    final SkinPickerFragment fragment;

    SkinPickerSkinObserver(SkinPickerFragment skinPickerFragment) {
        fragment = skinPickerFragment;
    }

    public void ISkinManagerOb_AddSkin() {
    }

    @Override
    public void ISkinManagerOb_ChangeSkin() {
        // The labels must already exist; the fragment assigns them in onViewCreated before it
        // attaches this observer.
        fragment.tv_back_name.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_txt_light_color));
        fragment.tv_back.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_txt_light_color));
        fragment.tvListName.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_txt_light_color));
    }

    public void ISkinManagerOb_DeleteSkin() {
    }
}
