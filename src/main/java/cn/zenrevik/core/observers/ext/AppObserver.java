package cn.zenrevik.core.observers.ext;

import cn.zenrevik.base.bean.Update;
import cn.zenrevik.core.observers.IAppObserver;

/**
 * Every callback is an empty no-op, so a subclass overrides only the application events it needs.
 */
public class AppObserver implements IAppObserver {
    @Override
    public void IAppObserver_InitFinished() {
    }

    @Override
    public void IAppObserver_WelcomePageDisappear() {
    }

    @Override
    public void IAppObserver_OnUpdateDatabase() {
    }

    @Override
    public void IAppObserver_PrepareExitApp() {
    }

    @Override
    public void IAppObserver_OnExit() {
    }

    @Override
    public void IAppObserver_OnForground() {
    }

    @Override
    public void IAppObserver_OnBackground() {
    }

    @Override
    public void IAppObserver_NetworkStateChanged(boolean available, boolean isWifi) {
    }

    @Override
    public void newVersionComming(boolean passive, Update update, int newVersionType) {
    }

    @Override
    public void onActive() {
    }

    @Override
    public void onAppUpdate() {
    }

    @Override
    public void onLowMem() {
    }

    @Override
    public void onSystemResume() {
    }

    @Override
    public void onSystemQuit() {
    }
}
