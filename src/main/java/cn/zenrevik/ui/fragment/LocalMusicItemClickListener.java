/*
 * Plays a tapped song row from the fragment's current list, or shows a no-audition toast when that
 * song is disabled.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;

class LocalMusicItemClickListener
    implements BaseKuwoAdapter.OnItemClickListener
{

    final LocalMusicFragment fragment;

    @Override
    public void onItemClick(BaseKuwoAdapter basekuwoadapter, int i)
    {
        // Position i indexes fragment.musicList directly. This matches the adapter because
        // update() fills the adapter from that same list.
        if(fragment.musicList.get(i).isDisabled())
        {
            ToastUtil.showDefault(fragment.getString(R.string.no_audition_tips));
        } else
        {
            // Playback starts from the whole list at position i, then every row is redrawn.
            PlayMusicHelper.playMusiclist(fragment.musicList, i);
            basekuwoadapter.notifyDataSetChanged();
        }
    }

    LocalMusicItemClickListener(LocalMusicFragment fragment)
    {
        this.fragment = fragment;
    }
}
