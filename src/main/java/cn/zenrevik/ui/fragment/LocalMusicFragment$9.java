package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.messagemgr.MessageManager;

class LocalMusicFragment$9 extends MessageManager.Runner
{

    final LocalMusicFragment this$0;

    @Override
    public void call()
    {
        // The pay state of the songs is known now; the rows are drawn again. The view may be
        // gone by the time this runs.
        if(this$0.musicAdapter != null)
        {
            this$0.musicAdapter.notifyDataSetChanged();
        }
    }

    LocalMusicFragment$9(LocalMusicFragment fragment)
    {
        this$0 = fragment;
    }
}
