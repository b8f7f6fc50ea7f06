/*
 * Gives every IListObserver callback an empty body, so a subclass can override only the list
 * events it cares about: renames, deletions, inserts, insert overflow, and the start and end of
 * loading and initialisation.
 */
package cn.zenrevik.core.observers.ext;

import cn.zenrevik.core.observers.IListObserver;

import java.util.List;

public class ListObserver implements IListObserver {

    @Override
    public void IListObserver_changeName(String listName, String newName) {
    }

    @Override
    public void IListObserver_deleteList(String listName) {
    }

    @Override
    public void IListObserver_initComplete() {
    }

    @Override
    public void IListObserver_insertList(String listName) {

    }

    @Override
    public void IListObserver_insertOverflow(String listName) {

    }

    @Override
    public void IListObserver_loadComplete() {
    }

    @Override
    public void IListObserver_startLoad() {
    }

    /**
     * Both lists are raw types with no element type, and this default ignores them and the list
     * name.
     */
    @Override
    public void IListObserver_updateMusic(String list, List musics, List fails) {
    }

}
