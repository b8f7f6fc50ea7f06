package cn.zenrevik.ui.fragment;

import android.content.DialogInterface;

import cn.zenrevik.core.modulemgr.ModMgr;

class MineLogoutConfirmListener
    implements DialogInterface.OnClickListener
{

    final MineItemClickListener itemClickListener;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // "确定" logs out; the login tile changes when the logout is reported to MineUserInfoObserver.
        dialog.dismiss();
        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            ModMgr.getUserInfoMgr().logoutUser();
        }
    }

    MineLogoutConfirmListener(MineItemClickListener listener)
    {
        itemClickListener = listener;
    }
}
