package cn.zenrevik.base.util;

import android.text.TextUtils;

import cn.zenrevik.base.config.ConfMgr;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history: the keywords searched, newest first, at most MAX_COUNT of them, kept in ConfMgr
 * ("search"/"history", a JSON array) so that they outlive the app.
 */
public class SearchHistoryUtils {

    public static final int MAX_COUNT = 10;
    private static final String SECTION = "search";
    private static final String KEY = "history";

    /** The keywords, newest first. */
    public static synchronized List<String> getHistory() {
        List<String> history = new ArrayList<String>();
        String saved = ConfMgr.getStringValue(SECTION, KEY, "");
        if (!TextUtils.isEmpty(saved)) {
            try {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    history.add(array.getString(i));
                }
            } catch (JSONException e) {
                // an unreadable history counts as empty
            }
        }
        return history;
    }

    /** Puts the keyword first (a keyword searched before moves up); the oldest past MAX_COUNT go. */
    public static synchronized void add(String keyword) {
        List<String> history = getHistory();
        history.remove(keyword);
        history.add(0, keyword);
        while (history.size() > MAX_COUNT) {
            history.remove(history.size() - 1);
        }
        ConfMgr.setStringValue(SECTION, KEY, new JSONArray(history).toString(), false);
    }

    public static synchronized void clean() {
        ConfMgr.setStringValue(SECTION, KEY, "", false);
    }
}
