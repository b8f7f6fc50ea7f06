package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

/**
 * VIP information changes, sent on MessageID.OBSERVER_VIP.
 */
public interface IVipObserver extends IObserverBase {
    void onVipInfoChanged();
}
