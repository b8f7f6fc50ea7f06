/*
 * Message callback that invokes IListObserver_initComplete; ListMergeRunner queues it on the list
 * channel only when a merge first sets the manager ready.
 */
package cn.zenrevik.mod.list;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IListObserver;

class ListInitCompleteCaller extends MessageManager.Caller {
    final ListMergeRunner outer;

    ListInitCompleteCaller(ListMergeRunner outer) {
        this.outer = outer;
    }

    @Override
    public void call() {
        ((IListObserver) ob).IListObserver_initComplete();
    }

}
