package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.observers.ext.ListObserver;

import java.util.List;

class LocalMusicListObserver extends ListObserver
{

    final LocalMusicFragment fragment;

    @Override
    public void IListObserver_updateMusic(String listName, List musics, List fails)
    {
        // Local lists are rebuilt from "local.all", so any change of songs reloads the shown list.
        fragment.update(false);
    }

    @Override
    public void IListObserver_loadComplete()
    {
        fragment.update(false);
    }

    LocalMusicListObserver(LocalMusicFragment fragment)
    {
        this.fragment = fragment;
    }
}
