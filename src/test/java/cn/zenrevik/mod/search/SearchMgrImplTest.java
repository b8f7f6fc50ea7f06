package cn.zenrevik.mod.search;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The search history's rules: newest first, a keyword searched again moves up instead of showing twice,
 * the oldest go past ten, blank keywords aren't kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchMgrImplTest {

    @Test
    public void theHistoryKeepsTheTenNewestKeywordsOnceEach() {
        SearchMgrImpl searchMgr = new SearchMgrImpl();
        for (int i = 1; i <= 11; i++) {
            searchMgr.recordSearchKey("k" + i);
        }
        searchMgr.recordSearchKey("k5");
        searchMgr.recordSearchKey("  ");
        List<String> history = searchMgr.getHistoryList();
        assertEquals(Arrays.asList("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), history);
    }
}
