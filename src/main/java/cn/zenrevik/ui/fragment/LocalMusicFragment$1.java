package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.observers.ext.ListObserver;

import java.util.List;

class LocalMusicFragment$1 extends ListObserver
{

    final LocalMusicFragment this$0;

    @Override
    public void IListObserver_updateMusic(String listName, List musics, List fails)
    {
        // Local lists are rebuilt from "local.all", so any change of songs reloads the shown list.
        this$0.update(false);
    }

    @Override
    public void IListObserver_loadComplete()
    {
        this$0.update(false);
    }

    LocalMusicFragment$1(LocalMusicFragment fragment)
    {
        this$0 = fragment;
    }
}
