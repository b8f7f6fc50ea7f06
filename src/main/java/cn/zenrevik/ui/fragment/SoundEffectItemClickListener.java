/*
 * Toggles a sound effect when its tile is tapped. It applies the change through
 * SoundEffectSettingFragment.setEffect and saves the result under "appconfig"/"key_sound_effect".
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.SoundEffectAdapter;

class SoundEffectItemClickListener implements BaseKuwoAdapter.OnItemClickListener {
    final SoundEffectSettingFragment fragment;

    SoundEffectItemClickListener(SoundEffectSettingFragment soundEffectSettingFragment) {
        fragment = soundEffectSettingFragment;
    }

    @Override
    public void onItemClick(BaseKuwoAdapter adapter, int position) {
        SoundEffectAdapter.SoundEffect effect = fragment.soundEffectAdapter.getItem(position);
         // The stored effect, or SettingsDefualtValueUtls.getEffectMode when nothing is stored
         // yet.
         int currentEffect = ConfMgr.getIntValue("appconfig", "key_sound_effect", SettingsDefualtValueUtls.getEffectMode());

        // clicking the active effect turns it off and stores 0
        int mEffect = 0;
        // For example, with 2 stored, tapping effect 2 calls setEffect(2, true), which turns
        // effects off, and saves 0. Tapping effect 3 instead calls setEffect(3, false) and saves
        // 3.
        if ((effect.getId()) == currentEffect) {
            fragment.setEffect(effect.getId(), true);
        } else {
            mEffect = effect.getId();
            fragment.setEffect(effect.getId(), false);
        }
        // The saved value is what the next tap is compared against.
        ConfMgr.setIntValue("appconfig", "key_sound_effect", mEffect, true);
    }
}
