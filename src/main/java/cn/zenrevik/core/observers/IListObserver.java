package cn.zenrevik.core.observers;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.messagemgr.IObserverBase;

import java.util.List;

/**
 * Song list events, sent on MessageID.OBSERVER_LIST.
 */
public interface IListObserver extends IObserverBase {
    void IListObserver_changeName(String listName, String newName);

    void IListObserver_deleteList(String listName);

    void IListObserver_initComplete();

    void IListObserver_insertList(String listName);

    void IListObserver_insertOverflow(String listName);

    void IListObserver_loadComplete();

    void IListObserver_startLoad();

    /**
     * The songs of list changed: removed were taken out, inserted were added. Either may be null
     * (nothing to report, e.g. after a sort).
     */
    void IListObserver_updateMusic(String list, List<Music> removed, List<Music> inserted);
}
