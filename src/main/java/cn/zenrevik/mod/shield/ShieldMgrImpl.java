package cn.zenrevik.mod.shield;

import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.mod.mobilead.AdUrlManagerUtils;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

/**
 * Starts from the last shield list kept in the cache and, when that is missing or older than
 * CACHE_SECONDS, fetches a fresh one in the background. Only a list that parses replaces the
 * current one and is cached.
 */
public class ShieldMgrImpl implements IShieldMgr {
    private static final String CACHE_CATEGORY = "SHIELD_CACHE";
    private static final String CACHE_KEY = "shield";
    private static final int CACHE_SECONDS = 3600;

    private volatile HashMap showAdMap;

    public ShieldMgrImpl() {
        showAdMap = parse(CacheMgr.getInstance().read(CACHE_CATEGORY, CACHE_KEY));
        if (CacheMgr.getInstance().isOutOfTime(CACHE_CATEGORY, CACHE_KEY)) {
            KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
                @Override
                public void run() {
                    fetch();
                }
            });
        }
    }

    void fetch() {
        HttpResult result = new HttpSession(30000L).get(AdUrlManagerUtils.buildShieldInfoUrl(true));
        if (result == null || !result.isOk()) {
            LogMgr.w("ShieldMgrImpl", "fetch failed");
            return;
        }
        HashMap map = parse(result.data);
        if (map != null) {
            showAdMap = map;
            CacheMgr.getInstance().cache(CACHE_CATEGORY, CACHE_SECONDS, 1, CACHE_KEY, result.data);
        }
    }

    /**
     * The showAd values of the XML, or null when data is null or doesn't parse.
     */
    static HashMap parse(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The handler matches elements by local name.
            factory.setNamespaceAware(true);
            ShieldParamHandler handler = new ShieldParamHandler();
            factory.newSAXParser().parse(new ByteArrayInputStream(data), handler);
            return handler.showAdMap != null ? handler.showAdMap : new HashMap();
        } catch (Exception e) {
            LogMgr.w("ShieldMgrImpl", "parse failed: " + e);
            return null;
        }
    }

    @Override
    public int getShowAd(String name) {
        return getShowAd(name, 1);
    }

    @Override
    public int getShowAd(String name, int def) {
        HashMap map = showAdMap;
        if (map != null) {
            Object value = map.get(name);
            if (value != null) {
                return (Integer) value;
            }
        }
        return def;
    }
}
