package cn.zenrevik.ui.fragment;

import android.view.View;

import cn.zenrevik.base.util.PlayMusicHelper;

class LocalMusicFragment$2
    implements View.OnClickListener
{

    final LocalMusicFragment this$0;

    @Override
    public void onClick(View view)
    {
        // Plays the whole shown list from its first song.
        PlayMusicHelper.playMusiclist(this$0.musicList, 0);
        this$0.musicAdapter.notifyDataSetChanged();
    }

    LocalMusicFragment$2(LocalMusicFragment fragment)
    {
        this$0 = fragment;
    }
}
