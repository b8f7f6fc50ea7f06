package cn.zenrevik.ui.web;

/**
 * Told by the pay page's bridge to show the page's loading view.
 */
public interface ShowLoadObserver {
    void showLoad();
}
