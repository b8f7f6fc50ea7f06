package cn.zenrevik.ui.fragment;

import android.content.DialogInterface;

import cn.zenrevik.base.util.KwThreadPool;

class MineClearCacheConfirmListener
    implements DialogInterface.OnClickListener
{

    final MineItemClickListener itemClickListener;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // "清除" clears the caches on a worker thread: deleting files and Glide's disk cache must
        // not run on the main thread.
        dialog.dismiss();
        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new MineClearCacheRunner(this));
        }
    }

    MineClearCacheConfirmListener(MineItemClickListener listener)
    {
        itemClickListener = listener;
    }
}
