package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.adapter.MusicAdapter;

class LocalMusicFragment$4
    implements MusicAdapter.OnPlaySingleListener
{

    final LocalMusicFragment this$0;

    @Override
    public void onPlaySingle(MusicAdapter musicadapter, int i)
    {
        // Plays only this song; a disabled song shows a toast instead.
        Music music = musicadapter.getItem(i);
        if(music.isDisabled())
        {
            ToastUtil.showDefault(this$0.getString(R.string.no_audition_tips));
        } else
        {
            PlayMusicHelper.play(music);
        }
    }

    LocalMusicFragment$4(LocalMusicFragment fragment)
    {
        this$0 = fragment;
    }
}
