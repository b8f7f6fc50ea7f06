package cn.zenrevik.mod.search;

import android.text.TextUtils;

import cn.zenrevik.base.util.SearchHistoryUtils;

import java.util.List;

/**
 * The search module: the history lives in SearchHistoryUtils (which also cleans it).
 */
public class SearchMgrImpl implements ISearchMgr {

    @Override
    public void recordSearchKey(String key) {
        if (key == null || TextUtils.isEmpty(key.trim())) {
            return;
        }
        SearchHistoryUtils.add(key.trim());
    }

    @Override
    public List<String> getHistoryList() {
        return SearchHistoryUtils.getHistory();
    }
}
