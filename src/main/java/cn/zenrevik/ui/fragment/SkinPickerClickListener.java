/*
 * Handles clicks on the skin picker's header. Either back label pops the fragment controller, and
 * the settings icon calls JumpUtils.jump(8).
 */
package cn.zenrevik.ui.fragment;

import android.view.View;

import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.JumpUtils;

class SkinPickerClickListener implements View.OnClickListener {

    final SkinPickerFragment fragment;

    SkinPickerClickListener(SkinPickerFragment skinPickerFragment) {
        fragment = skinPickerFragment;
    }

    @Override
    public void onClick(View view) {
        // Matching is by view id, so only views that SkinPickerFragment registers with this
        // listener reach it.
        switch (view.getId()) {
            case R.id.tv_back_name :
            case R.id.tv_back :
                KwFragmentController.getInstance().back();
                break;
            case R.id.iv_more_header_btn_set :
                JumpUtils.jump(8);
            default :
                break;
        }
    }
}
