package cn.zenrevik.core.observers.ext;

import cn.zenrevik.core.messagemgr.IObserverBase;

/**
 * VIP page events, sent on MessageID.OBSERVER_VIPOPEN. Every callback is an empty no-op.
 */
public class VipOpenObserver implements IObserverBase {
    /**
     * The VIP page is to be opened whatever the user's state.
     */
    public void forceOpen() {
    }
}
