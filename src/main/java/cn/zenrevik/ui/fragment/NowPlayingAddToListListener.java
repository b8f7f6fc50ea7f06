package cn.zenrevik.ui.fragment;

import android.view.View;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.ui.dialog.OnAddListener;

class NowPlayingAddToListListener
    implements OnAddListener
{

    final View.OnClickListener clickListener;
    final Music music;

    @Override
    public void onAdd(ListType listType, String listName)
    {
        // The list manager answers -1 when the song can't go in and -2 when the list is full.
        int result = ModMgr.getListMgr().insertMusic2(listName, music);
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

    NowPlayingAddToListListener(View.OnClickListener listener, Music music)
    {
        clickListener = listener;
        this.music = music;
    }
}
