package cn.zenrevik.ui.fragment;

import android.content.DialogInterface;

import cn.zenrevik.base.config.ConfMgr;

class MineDownloadWhenPlayConfirmListener
    implements DialogInterface.OnClickListener
{

    final MineItemClickListener itemClickListener;
    final boolean isOpen;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // "开启" switches saving while listening to the opposite of isOpen (on) and redraws the
        // entries.
        dialog.dismiss();
        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            ConfMgr.setBooleanValue("", "download_when_play_setting_enable", !isOpen, true);
            itemClickListener.fragment.update();
        }
    }

    MineDownloadWhenPlayConfirmListener(MineItemClickListener listener, boolean isOpen)
    {
        itemClickListener = listener;
        this.isOpen = isOpen;
    }
}
