package cn.zenrevik.ui.dialog;

import android.content.DialogInterface;

import cn.zenrevik.mod.vipnew.VipFlowHelper;

/**
 * The buttons of the "bind the VIP to this car" prompt: "确认绑定" (-1) asks the billing server to
 * move the temporary user's VIP to the logged-in account (the answer comes on
 * OBSERVER_BIND_ACCOUNT); "否" only closes it.
 */
public class BindCountClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            VipFlowHelper.getInstance().bindTempVip();
        }
    }
}
