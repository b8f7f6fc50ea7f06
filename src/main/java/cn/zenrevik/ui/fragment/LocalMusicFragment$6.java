package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.adapter.MusicAdapter;
import cn.zenrevik.ui.adapter.MusicAdapter;
import cn.zenrevik.ui.dialog.DialogUtils;

class LocalMusicFragment$6
    implements MusicAdapter.OnItemLikeListener
{

    final LocalMusicFragment this$0;

    @Override
    public void onItemLike(MusicAdapter musicadapter, int i)
    {
        // Takes the song from the adapter. A disabled song only shows a toast; any other song
        // opens the favorite-list picker with the current list name.
        Music music = musicadapter.getItem(i);
        if(music.isDisabled())
        {
            ToastUtil.showDefault(this$0.getString(R.string.no_audition_tips_favorite));
        } else
        {
            DialogUtils.showFavoriteListSelectDialog(this$0.getActivity(), this$0.musiclistName, music,
                    new LocalMusicFragment$6$1(this, music));
        }
    }

    LocalMusicFragment$6(LocalMusicFragment fragment)
    {
        this$0 = fragment;
    }
}
