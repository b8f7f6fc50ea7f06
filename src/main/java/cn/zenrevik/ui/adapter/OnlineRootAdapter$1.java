package cn.zenrevik.ui.adapter;

import android.view.View;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.core.modulemgr.ModMgr;

class OnlineRootAdapter$1
    implements View.OnClickListener
{

    final OnlineRootAdapter this$0;
    final BaseQukuItem val$item;

    @Override
    public void onClick(View view)
    {
        // The row's position is the tag set at bind time. The item counts as playing when it is
        // the one loaded in play control, found the same way as the icon at bind time.
        if(this$0.onPlayClickListener == null)
        {
            return;
        }
        boolean isPlaying = false;
        MusicList currList = ModMgr.getPlayControl().getNowPlayingList();
        if(currList != null)
        {
            if(currList.getType() == ListType.LIST_RADIO)
            {
                isPlaying = val$item.getId() == currList.getRadioId();
            } else
            {
                isPlaying = PlayMusicHelper.isPlayCurrent(val$item.getId());
            }
        }
        this$0.onPlayClickListener.onPlayClick(this$0, ((Integer) view.getTag()).intValue(), isPlaying);
    }

    OnlineRootAdapter$1(OnlineRootAdapter adapter, BaseQukuItem item)
    {
        this$0 = adapter;
        val$item = item;
    }
}
