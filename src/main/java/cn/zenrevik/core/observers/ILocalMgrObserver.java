package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

import java.util.List;

/**
 * Observers of the local music manager (MessageID.OBSERVER_LOCAL).
 */
public interface ILocalMgrObserver extends IObserverBase {
    /** A scan ended: whether it was stopped, files found, files that failed, the songs recognised. */
    void ILocalMgrObserver_OnFinished(boolean stopped, int found, int failed, List musics);
}
