package cn.zenrevik.mvp.iview;

import cn.zenrevik.base.bean.online.OnlineRootInfo;

/**
 * A page that shows an online answer (OnlinePresenter's view).
 */
public interface IOnlineView {

    /** The answer, with at least one section. */
    void success(OnlineRootInfo onlineRootInfo);

    /** A request has started. */
    void loading();

    /**
     * The request gave nothing to show: 2 no network, 3 an empty answer, 4 a server error,
     * 5 Wi-Fi only.
     */
    void fail(int errorCode);
}
