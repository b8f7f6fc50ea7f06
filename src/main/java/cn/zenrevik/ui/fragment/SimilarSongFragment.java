/*
 * Adds back navigation to the online music screen it extends. The back arrow and the list title
 * return to the previous fragment. The hardware back key also returns and then calls
 * JumpUtils.jump(6).
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.JumpUtils;

public class SimilarSongFragment extends OnlineMusicFragment {
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                case R.id.tv_list_detail:
                    KwFragmentController.getInstance().back();
                    break;
                case R.id.ll_search_hint:
                    JumpUtils.jump(8);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_list_detail).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_back).setOnClickListener(onClickListener);
    }

    /**
     * The back key is always consumed here, so the superclass never sees it; back() runs before
     * jump(6). All other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KwFragmentController.getInstance().back();
            JumpUtils.jump(6);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
