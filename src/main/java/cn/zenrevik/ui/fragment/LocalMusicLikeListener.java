/*
 * Handles a row's like button. Disabled songs get a toast; others open the favourite-list picker
 * with the current list name and the song.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.adapter.MusicAdapter;
import cn.zenrevik.ui.adapter.MusicAdapter;
import cn.zenrevik.ui.dialog.DialogUtils;

class LocalMusicLikeListener
    implements MusicAdapter.OnItemLikeListener
{

    final LocalMusicFragment fragment;

    @Override
    public void onItemLike(MusicAdapter musicadapter, int i)
    {
        // Reads the song from the adapter rather than from the fragment's musicList.
        Music music = musicadapter.getItem(i);
        if(music.isDisabled())
        {
            ToastUtil.showDefault(fragment.getString(R.string.no_audition_tips_favorite));
        } else
        {
            // The chosen list is handled by LocalMusicAddToListListener, which receives both this
            // listener and the song.
            DialogUtils.showFavoriteListSelectDialog(fragment.getActivity(), fragment.musiclistName, music,
                    new LocalMusicAddToListListener(this, music));
        }
    }

    LocalMusicLikeListener(LocalMusicFragment fragment)
    {
        this.fragment = fragment;
    }
}
