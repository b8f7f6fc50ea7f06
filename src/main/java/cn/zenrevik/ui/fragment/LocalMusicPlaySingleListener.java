package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.adapter.MusicAdapter;

class LocalMusicPlaySingleListener
    implements MusicAdapter.OnPlaySingleListener
{

    final LocalMusicFragment fragment;

    @Override
    public void onPlaySingle(MusicAdapter musicadapter, int i)
    {
        // Plays only this song; a disabled song shows a toast instead.
        Music music = musicadapter.getItem(i);
        if(music.isDisabled())
        {
            ToastUtil.showDefault(fragment.getString(R.string.no_audition_tips));
        } else
        {
            PlayMusicHelper.play(music);
        }
    }

    LocalMusicPlaySingleListener(LocalMusicFragment fragment)
    {
        this.fragment = fragment;
    }
}
