/*
 * Handles the end of a song deletion. A completed deletion shows a success toast and reloads the
 * owning LocalMusicFragment's list. A cancelled operation leaves the list as it was.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.util.MusicListUtils;
import cn.zenrevik.base.util.ToastUtil;

class LocalMusicDeleteCompleteListener
    implements MusicListUtils.OnOperationCompeleteListener
{

    final LocalMusicDeleteListener deleteListener;

    @Override
    public void onOperationCancel()
    {
    }

    @Override
    public void onOperationCompelete()
    {
        ToastUtil.show("删除成功");
        // The fragment is reached through the delete listener that created this callback.
        deleteListener.fragment.update(false);
    }

    LocalMusicDeleteCompleteListener(LocalMusicDeleteListener listener)
    {
        deleteListener = listener;
    }

}
