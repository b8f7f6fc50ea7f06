package cn.zenrevik.ui.fragment;

import android.content.DialogInterface;

import cn.zenrevik.base.util.KwThreadPool;

class MineFragment$1$2
    implements DialogInterface.OnClickListener
{

    final MineFragment$1 this$1;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // "清除" clears the caches on a worker thread: deleting files and Glide's disk cache must
        // not run on the main thread.
        dialog.dismiss();
        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new MineFragment$1$2$1(this));
        }
    }

    MineFragment$1$2(MineFragment$1 listener)
    {
        this$1 = listener;
    }
}
