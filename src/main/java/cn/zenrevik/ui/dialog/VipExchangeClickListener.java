package cn.zenrevik.ui.dialog;

import android.content.DialogInterface;

import cn.zenrevik.mod.vipnew.VipFlowHelper;

/**
 * The button of the "VIP code redeemed" prompt: closes it and reads the user's VIP state again.
 */
public class VipExchangeClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        VipFlowHelper.getInstance().refreshVipInfo();
    }
}
