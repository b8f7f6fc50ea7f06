package cn.zenrevik.ui.dialog;

import android.content.DialogInterface;

import cn.zenrevik.mod.vipnew.VipFlowHelper;
import cn.zenrevik.ui.fragment.KwFragmentController;

/**
 * The button of the "pay finished" prompt: closes it, reads the user's VIP state again and leaves
 * the pay page.
 */
public class VipPayFinishedClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        VipFlowHelper.getInstance().refreshVipInfo();
        KwFragmentController.getInstance().back();
    }
}
