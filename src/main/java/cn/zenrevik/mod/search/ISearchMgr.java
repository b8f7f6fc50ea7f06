package cn.zenrevik.mod.search;

import java.util.List;

/**
 * The search module (ModMgr.getSearchMgr()): the history of the keywords searched.
 */
public interface ISearchMgr {

    /** Records a keyword searched; blank keywords are not kept. */
    void recordSearchKey(String key);

    /** The keywords searched, newest first. */
    List<String> getHistoryList();
}
