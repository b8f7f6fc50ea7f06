package cn.zenrevik.ui.fragment;

import android.view.View;

import cn.zenrevik.base.util.PlayMusicHelper;

class LocalMusicPlayAllClickListener
    implements View.OnClickListener
{

    final LocalMusicFragment fragment;

    @Override
    public void onClick(View view)
    {
        // Plays the whole shown list from its first song.
        PlayMusicHelper.playMusiclist(fragment.musicList, 0);
        fragment.musicAdapter.notifyDataSetChanged();
    }

    LocalMusicPlayAllClickListener(LocalMusicFragment fragment)
    {
        this.fragment = fragment;
    }
}
