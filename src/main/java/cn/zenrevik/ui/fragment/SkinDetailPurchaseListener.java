package cn.zenrevik.ui.fragment;

import android.content.DialogInterface;

import cn.zenrevik.mod.vipnew.MusicChargeUtils;

/**
 * The button of the "VIP skin" prompt: opens the VIP page (the skin isn't applied).
 */
class SkinDetailPurchaseListener implements DialogInterface.OnClickListener {
    final SkinDetailClickListener clickListener;

    SkinDetailPurchaseListener(SkinDetailClickListener skinDetailClickListener) {
        clickListener = skinDetailClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MusicChargeUtils.openVipPage(clickListener.fragment.getContext());
    }
}
