package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

/**
 * Result of binding an account, sent on MessageID.OBSERVER_BIND_ACCOUNT.
 */
public interface IBindAccountObserver extends IObserverBase {
    void onBindSucc();

    void onBindFail();
}
