package cn.zenrevik.base.cache;

/**
 * Names of CacheMgr categories used through constants.
 */
public class CacheCategoryNames {

    public static final String CATEGORY_MVPIC_TYPE = "MVPIC_CACHE";
}
