package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.util.MusicListUtils;
import cn.zenrevik.base.util.ToastUtil;

class LocalMusicFragment$5$1
    implements MusicListUtils.OnOperationCompeleteListener
{

    final LocalMusicFragment$5 this$1;

    @Override
    public void onOperationCancel()
    {
    }

    @Override
    public void onOperationCompelete()
    {
        ToastUtil.show("删除成功");
        this$1.this$0.update(false);
    }

    LocalMusicFragment$5$1(LocalMusicFragment$5 listener)
    {
        this$1 = listener;
    }

}
