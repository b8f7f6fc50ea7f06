package cn.zenrevik.ui.fragment;

import android.view.View;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.ui.dialog.OnAddListener;

class NowPlayingNewFragment$1$1
    implements OnAddListener
{

    final View.OnClickListener this$1;
    final Music val$music;

    @Override
    public void onAdd(ListType listType, String listName)
    {
        // The list manager answers -1 when the song can't go in and -2 when the list is full.
        int result = ModMgr.getListMgr().insertMusic2(listName, val$music);
        if(result == -1)
        {
            ToastUtil.showDefault("添加失败");
        } else
        if(result == -2)
        {
            ToastUtil.showDefault("添加失败，列表已达到上限");
        } else
        {
            ToastUtil.showDefault("添加成功");
        }
    }

    NowPlayingNewFragment$1$1(View.OnClickListener listener, Music music)
    {
        this$1 = listener;
        val$music = music;
    }
}
