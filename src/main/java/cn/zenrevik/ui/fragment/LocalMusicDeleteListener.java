package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.MusicListUtils;
import cn.zenrevik.ui.adapter.MusicAdapter;

import java.util.Arrays;

class LocalMusicDeleteListener
    implements MusicAdapter.OnItemDeleteListener
{

    final LocalMusicFragment fragment;

    @Override
    public void onItemDelete(MusicAdapter musicadapter, int i)
    {
        // Asks first; LocalMusicDeleteCompleteListener reloads the list once the song is deleted.
        Music music = musicadapter.getItem(i);
        MusicListUtils.deleteMusics(fragment.getContext(), fragment.musicList, Arrays.asList(music),
                new LocalMusicDeleteCompleteListener(this));
    }

    LocalMusicDeleteListener(LocalMusicFragment fragment)
    {
        this.fragment = fragment;
    }
}
