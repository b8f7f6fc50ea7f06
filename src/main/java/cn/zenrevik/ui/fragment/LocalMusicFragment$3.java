package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;

class LocalMusicFragment$3
    implements BaseKuwoAdapter.OnItemClickListener
{

    final LocalMusicFragment this$0;

    @Override
    public void onItemClick(BaseKuwoAdapter basekuwoadapter, int i)
    {
        // This indexes musicList, not the adapter. The two match because update fills the adapter
        // from musicList in the same order. A disabled song shows a toast instead of playing.
        if(this$0.musicList.get(i).isDisabled())
        {
            ToastUtil.showDefault(this$0.getString(R.string.no_audition_tips));
        } else
        {
            PlayMusicHelper.playMusiclist(this$0.musicList, i);
            basekuwoadapter.notifyDataSetChanged();
        }
    }

    LocalMusicFragment$3(LocalMusicFragment fragment)
    {
        this$0 = fragment;
    }
}
