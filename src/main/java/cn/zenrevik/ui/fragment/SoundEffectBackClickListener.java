/*
 * Back handler for the sound effect settings. It pops the current fragment and then, only when the
 * screen was opened from now playing, calls JumpUtils.jump(6), the same as the fragment's
 * onKeyDown.
 */
package cn.zenrevik.ui.fragment;

import android.view.View;

import cn.zenrevik.ui.JumpUtils;

class SoundEffectBackClickListener implements View.OnClickListener {
    final SoundEffectSettingFragment fragment;

    SoundEffectBackClickListener(SoundEffectSettingFragment soundEffectSettingFragment) {
        fragment = soundEffectSettingFragment;
    }

    @Override
    public void onClick(View view) {
        KwFragmentController.getInstance().back();
        if (fragment.isFromNowplaying) {
            JumpUtils.jump(6);
        }
    }

}
