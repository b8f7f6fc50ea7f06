package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.MusicListUtils;
import cn.zenrevik.ui.adapter.MusicAdapter;

import java.util.Arrays;

class LocalMusicFragment$5
    implements MusicAdapter.OnItemDeleteListener
{

    final LocalMusicFragment this$0;

    @Override
    public void onItemDelete(MusicAdapter musicadapter, int i)
    {
        // Asks first; LocalMusicFragment$5$1 reloads the list once the song is deleted.
        Music music = musicadapter.getItem(i);
        MusicListUtils.deleteMusics(this$0.getContext(), this$0.musicList, Arrays.asList(music),
                new LocalMusicFragment$5$1(this));
    }

    LocalMusicFragment$5(LocalMusicFragment fragment)
    {
        this$0 = fragment;
    }
}
