package cn.zenrevik.mod.list;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IListObserver;

/**
 * Sent after every merge, the first one included.
 */
class ListMgrImpl$19$1$2 extends MessageManager.Caller {
    final ListMgrImpl$19$1 outer;

    ListMgrImpl$19$1$2(ListMgrImpl$19$1 outer) {
        this.outer = outer;
    }

    @Override
    public void call() {
        ((IListObserver) ob).IListObserver_loadComplete();
    }

}
