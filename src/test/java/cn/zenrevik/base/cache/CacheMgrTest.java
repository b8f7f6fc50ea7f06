package cn.zenrevik.base.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheMgrTest {

    private final byte[] page = "{\"HIT\":\"1\"}".getBytes();

    @Test
    public void anEntryRunsOutAfterItsTimeButCanStillBeRead() throws Exception {
        String url = "http://search.music.example/search?ft=music&key=pine&pn=0&rn=30";
        CacheMgr.getInstance().cache("QUKU_CACHE", 1, 30, url, page);
        assertFalse(CacheMgr.getInstance().isOutOfTime("QUKU_CACHE", url));
        assertArrayEquals(page, CacheMgr.getInstance().read("QUKU_CACHE", url));

        Thread.sleep(1100);
        assertTrue(CacheMgr.getInstance().isOutOfTime("QUKU_CACHE", url));
        // Offline, AdConfDownloadRunner still uses data that has run out.
        assertArrayEquals(page, CacheMgr.getInstance().read("QUKU_CACHE", url));
    }

    @Test
    public void clearingACategoryLeavesTheOthers() {
        CacheMgr.getInstance().cache("QUKU_CACHE", 3600, 30, "a", page);
        CacheMgr.getInstance().cache("MOBILEAD_CACHE", 3600, 2, "a", page);
        CacheMgr.getInstance().clearCache("QUKU_CACHE");
        assertNull(CacheMgr.getInstance().read("QUKU_CACHE", "a"));
        assertTrue(CacheMgr.getInstance().isOutOfTime("QUKU_CACHE", "a"));
        assertArrayEquals(page, CacheMgr.getInstance().read("MOBILEAD_CACHE", "a"));
    }
}
