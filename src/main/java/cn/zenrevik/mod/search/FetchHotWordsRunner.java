package cn.zenrevik.mod.search;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.RandomUtils;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.ui.fragment.IFetchHotWordListener;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the hot words (one a line, hottest first, UTF-8) on a NET thread. The listener gets, on the main
 * thread, the whole pool (onHotWordSet) and SHOW_COUNT of them picked at random (onHotWordUpdate), or
 * onError when the server gives none.
 */
public class FetchHotWordsRunner implements Runnable {

    private static final String HOT_WORD_URL = "http://hotword.music.example/quku/hotword";
    private static final int SHOW_COUNT = 10;
    private static final long TIMEOUT = 10000L;

    private final IFetchHotWordListener listener;

    public FetchHotWordsRunner(IFetchHotWordListener listener) {
        this.listener = listener;
    }

    public void start() {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, this);
    }

    @Override
    public void run() {
        HttpResult result = new HttpSession(TIMEOUT).get(HOT_WORD_URL);
        final List<String> words = new ArrayList<String>();
        if (result.isOk() && result.data != null) {
            for (String line : new String(result.data, Charset.forName("UTF-8")).split("\n")) {
                if (line.trim().length() > 0) {
                    words.add(line.trim());
                }
            }
        }
        final String error = result.isOk() ? "no hot words" : "hot words failed: " + result.getCode();
        MessageManager.getInstance().asyncRun(new Runnable() {
            @Override
            public void run() {
                if (words.isEmpty()) {
                    listener.onError(error);
                } else {
                    listener.onHotWordSet(words);
                    listener.onHotWordUpdate(RandomUtils.getRandomList(words, SHOW_COUNT));
                }
            }
        });
    }
}
