/*
 * Handles clicks on the skin detail screen. Cancel and back pop the fragment stack. The use button
 * applies the fragment's skin pack, except that a VIP-only pack shows a subscribe dialog to
 * non-VIP users. It reads skinPack straight from the fragment and calls the fragment's
 * package-private useSkin.
 */
package cn.zenrevik.ui.fragment;

import android.view.View;

import cn.zenrevik.base.util.MultiOperationUtil;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.vipnew.MusicChargeUtils;
import cn.zenrevik.ui.dialog.DialogUtils;

class SkinDetailClickListener
        implements
            View.OnClickListener {
    final SkinDetailFragment fragment;

    SkinDetailClickListener(SkinDetailFragment skinDetailFragment) {
        fragment = skinDetailFragment;
    }

    @Override
    public void onClick(View view) {
        // MultiOperationUtil.CanExcute with the "SkinDetailFragment" tag gates the whole switch;
        // when it returns false, the click is dropped with nothing done.
        if (MultiOperationUtil.CanExcute("SkinDetailFragment"))
            switch (view.getId()) {
                case R.id.btn_cancel :
                case R.id.tv_back :
                    KwFragmentController.getInstance().back();
                    break;

                case R.id.btn_use :
                    // VIP-only skins ask non-VIP users to subscribe first
                    boolean need = fragment.skinPack.isVipOnly();
                    if (need && !MusicChargeUtils.isVip()) {
                        // The dialog's confirm action goes to SkinDetailPurchaseListener, which is
                        // handed this listener so it can reach the fragment.
                        DialogUtils.showSimpleWhiteDialog(fragment.getContext(), "提 示",
                                fragment.getContext().getResources().getString(R.string.tip_anyway_buy),
                                "立即开通", new SkinDetailPurchaseListener(this));
                    } else {
                        fragment.useSkin();
                    }
                    break;

                default :
                    break;
            }
    }
}
