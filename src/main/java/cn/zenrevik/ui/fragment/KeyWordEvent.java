package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.messagemgr.MessageManager;

/**
 * The keyword of a search started from outside the search box (e.g. by voice): setKeyword keeps it and
 * tells the observers of message MESSAGE_ID (SearchResultFragment puts it into its box).
 */
public class KeyWordEvent {

    public static final int MESSAGE_ID = 100;
    public static final KeyWordEvent instance = new KeyWordEvent();

    private volatile String keyword;

    private KeyWordEvent() {
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        MessageManager.getInstance().notifyObservers(MESSAGE_ID, keyword);
    }
}
