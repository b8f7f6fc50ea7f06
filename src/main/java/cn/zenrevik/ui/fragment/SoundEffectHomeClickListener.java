/*
 * Handles the header of the sound effect home screen. A click on either back label, tv_back_name
 * or tv_back, pops the fragment controller; any other view id is ignored.
 */
package cn.zenrevik.ui.fragment;

import android.view.View;

import cn.zenrevik.kwmusiccap.R;

class SoundEffectHomeClickListener implements View.OnClickListener {
    final SoundEffectSettingHomeFragment fragment;

    SoundEffectHomeClickListener(SoundEffectSettingHomeFragment homeFragment) {
        fragment = homeFragment;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back_name :
            case R.id.tv_back :
                KwFragmentController.getInstance().back();
                break;
            default :
                break;
        }
    }
}
