package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

/**
 * Config changes, sent on MessageID.OBSERVER_CONF.
 */
public interface IConfigMgrObserver extends IObserverBase {
    void IConfigMgrObserver_ItemChanged(String section, String key);

    void IConfigMgrObserver_UpdateFinish(boolean success);
}
