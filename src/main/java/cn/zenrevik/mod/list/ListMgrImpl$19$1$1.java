package cn.zenrevik.mod.list;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IListObserver;

/**
 * Sent only on the merge that first sets ready.
 */
class ListMgrImpl$19$1$1 extends MessageManager.Caller {
    final ListMgrImpl$19$1 outer;

    ListMgrImpl$19$1$1(ListMgrImpl$19$1 outer) {
        this.outer = outer;
    }

    @Override
    public void call() {
        ((IListObserver) ob).IListObserver_initComplete();
    }

}
