package cn.zenrevik.core.observers;

import cn.zenrevik.base.bean.Update;
import cn.zenrevik.core.messagemgr.IObserverBase;

/**
 * Application-wide events, sent on MessageID.OBSERVER_APP.
 */
public interface IAppObserver extends IObserverBase {
    void IAppObserver_InitFinished();

    void IAppObserver_WelcomePageDisappear();

    void IAppObserver_OnUpdateDatabase();

    void IAppObserver_PrepareExitApp();

    void IAppObserver_OnExit();

    void IAppObserver_OnForground();

    void IAppObserver_OnBackground();

    void IAppObserver_NetworkStateChanged(boolean available, boolean isWifi);

    void newVersionComming(boolean passive, Update update, int newVersionType);

    void onActive();

    void onAppUpdate();

    void onLowMem();

    void onSystemResume();

    void onSystemQuit();
}
