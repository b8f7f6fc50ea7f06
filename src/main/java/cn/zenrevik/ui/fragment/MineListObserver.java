package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.observers.ext.ListObserver;

import java.util.List;

class MineListObserver extends ListObserver
{

    final MineFragment fragment;

    // The entries show the recent, favourite and user lists, so list changes rebuild them. The
    // observer lives as long as the fragment; before its view exists there is nothing to redraw.

    @Override
    public void IListObserver_loadComplete()
    {
        update();
    }

    @Override
    public void IListObserver_insertList(String listName)
    {
        update();
    }

    @Override
    public void IListObserver_deleteList(String listName)
    {
        update();
    }

    @Override
    public void IListObserver_changeName(String listName, String newName)
    {
        update();
    }

    @Override
    public void IListObserver_updateMusic(String listName, List musics, List fails)
    {
        update();
    }

    private void update()
    {
        if(fragment.adapter != null)
        {
            fragment.update();
        }
    }

    MineListObserver(MineFragment fragment)
    {
        this.fragment = fragment;
    }
}
