package cn.zenrevik.ui.fragment;

import java.util.List;

/**
 * Answers of FetchHotWordsRunner, on the main thread: onHotWordSet gives the whole pool of hot words,
 * onHotWordUpdate the ones to show now; onError when there are none.
 */
public interface IFetchHotWordListener {
    void onError(String errMsg);

    void onHotWordUpdate(List words);

    void onHotWordSet(List words);
}
