package cn.zenrevik.ui.fragment;

import android.content.DialogInterface;

import cn.zenrevik.base.config.ConfMgr;

class MineFragment$1$3
    implements DialogInterface.OnClickListener
{

    final MineFragment$1 this$1;
    final boolean val$isOpen;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // "开启" switches saving while listening to the opposite of isOpen (on) and redraws the
        // entries.
        dialog.dismiss();
        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            ConfMgr.setBooleanValue("", "download_when_play_setting_enable", !val$isOpen, true);
            this$1.fragment.update();
        }
    }

    MineFragment$1$3(MineFragment$1 listener, boolean isOpen)
    {
        this$1 = listener;
        val$isOpen = isOpen;
    }
}
