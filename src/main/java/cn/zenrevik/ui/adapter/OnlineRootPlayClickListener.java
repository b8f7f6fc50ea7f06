package cn.zenrevik.ui.adapter;

import android.view.View;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.core.modulemgr.ModMgr;

class OnlineRootPlayClickListener
    implements View.OnClickListener
{

    final OnlineRootAdapter adapter;
    final BaseQukuItem item;

    @Override
    public void onClick(View view)
    {
        // The row's position is the tag set at bind time. The item counts as playing when it is
        // the one loaded in play control, found the same way as the icon at bind time.
        if(adapter.onPlayClickListener == null)
        {
            return;
        }
        boolean isPlaying = false;
        MusicList currList = ModMgr.getPlayControl().getNowPlayingList();
        if(currList != null)
        {
            if(currList.getType() == ListType.LIST_RADIO)
            {
                isPlaying = item.getId() == currList.getRadioId();
            } else
            {
                isPlaying = PlayMusicHelper.isPlayCurrent(item.getId());
            }
        }
        adapter.onPlayClickListener.onPlayClick(adapter, ((Integer) view.getTag()).intValue(), isPlaying);
    }

    OnlineRootPlayClickListener(OnlineRootAdapter adapter, BaseQukuItem item)
    {
        this.adapter = adapter;
        this.item = item;
    }
}
