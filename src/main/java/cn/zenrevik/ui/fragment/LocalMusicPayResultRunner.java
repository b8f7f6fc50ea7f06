package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.messagemgr.MessageManager;

class LocalMusicPayResultRunner extends MessageManager.Runner
{

    final LocalMusicFragment fragment;

    @Override
    public void call()
    {
        // The pay state of the songs is known now; the rows are drawn again. The view may be
        // gone by the time this runs.
        if(fragment.musicAdapter != null)
        {
            fragment.musicAdapter.notifyDataSetChanged();
        }
    }

    LocalMusicPayResultRunner(LocalMusicFragment fragment)
    {
        this.fragment = fragment;
    }
}
