/*
 * Message callback that invokes IListObserver_loadComplete; ListMergeRunner queues it on the list
 * channel after every merge whose result it keeps.
 */
package cn.zenrevik.mod.list;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IListObserver;

class ListLoadCompleteCaller extends MessageManager.Caller {
    final ListMergeRunner outer;

    ListLoadCompleteCaller(ListMergeRunner outer) {
        this.outer = outer;
    }

    @Override
    public void call() {
        ((IListObserver) ob).IListObserver_loadComplete();
    }

}
