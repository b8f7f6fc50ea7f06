package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

/**
 * Skin events, sent on MessageID.OBSERVER_SKINMANAGER.
 */
public interface ISkinManagerObserver extends IObserverBase {
    void ISkinManagerOb_AddSkin();

    void ISkinManagerOb_ChangeSkin();

    void ISkinManagerOb_DeleteSkin();
}
