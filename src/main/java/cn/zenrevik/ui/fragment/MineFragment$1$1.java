package cn.zenrevik.ui.fragment;

import android.content.DialogInterface;

import cn.zenrevik.core.modulemgr.ModMgr;

class MineFragment$1$1
    implements DialogInterface.OnClickListener
{

    final MineFragment$1 this$1;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // "确定" logs out; the login tile changes when the logout is reported to MineFragment$3.
        dialog.dismiss();
        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            ModMgr.getUserInfoMgr().logoutUser();
        }
    }

    MineFragment$1$1(MineFragment$1 listener)
    {
        this$1 = listener;
    }
}
