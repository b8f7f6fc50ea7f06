package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.observers.ext.PlayControlObserver;

class LocalMusicFragment$8 extends PlayControlObserver
{

    final LocalMusicFragment this$0;

    @Override
    public void IPlayControlObserver_Play(Music music)
    {
        // The rows show which song plays; the list scrolls to the new one.
        this$0.musicAdapter.notifyDataSetChanged();
        this$0.scrollToMusic(music);
    }

    @Override
    public void IPlayControlObserver_Pause()
    {
        this$0.musicAdapter.notifyDataSetChanged();
    }

    @Override
    public void IPlayControlObserver_Continue()
    {
        this$0.musicAdapter.notifyDataSetChanged();
    }

    @Override
    public void IPlayControlObserver_PlayStop(boolean isComplete)
    {
        this$0.musicAdapter.notifyDataSetChanged();
    }

    LocalMusicFragment$8(LocalMusicFragment fragment)
    {
        this$0 = fragment;
    }
}
