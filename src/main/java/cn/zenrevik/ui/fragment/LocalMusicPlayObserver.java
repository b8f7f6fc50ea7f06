package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.observers.ext.PlayControlObserver;

class LocalMusicPlayObserver extends PlayControlObserver
{

    final LocalMusicFragment fragment;

    @Override
    public void IPlayControlObserver_Play(Music music)
    {
        // The rows show which song plays; the list scrolls to the new one.
        fragment.musicAdapter.notifyDataSetChanged();
        fragment.scrollToMusic(music);
    }

    @Override
    public void IPlayControlObserver_Pause()
    {
        fragment.musicAdapter.notifyDataSetChanged();
    }

    @Override
    public void IPlayControlObserver_Continue()
    {
        fragment.musicAdapter.notifyDataSetChanged();
    }

    @Override
    public void IPlayControlObserver_PlayStop(boolean isComplete)
    {
        fragment.musicAdapter.notifyDataSetChanged();
    }

    LocalMusicPlayObserver(LocalMusicFragment fragment)
    {
        this.fragment = fragment;
    }
}
