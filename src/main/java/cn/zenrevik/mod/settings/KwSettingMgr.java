package cn.zenrevik.mod.settings;

/**
 * Read-only settings of the installation (kuwoconf.json, read by KwSettingMgrImp). load() reads the
 * file the first time it is called; reload() reads it again.
 */
public abstract class KwSettingMgr {
    private static KwSettingMgr instance;
    private boolean loaded = false;

    public static synchronized KwSettingMgr getInstance() {
        if (instance == null) {
            instance = new KwSettingMgrImp();
        }
        return instance;
    }

    public synchronized void load() {
        if (!loaded) {
            loaded = true;
            reload();
        }
    }

    public int getIntValue(String key, int def) {
        return getInt(key, def);
    }

    public boolean getBoolValue(String key, boolean def) {
        return getBoolean(key, def);
    }

    public abstract int getInt(String key, int def);

    public abstract boolean getBoolean(String key, boolean def);

    public abstract boolean getInverseBoolean(String key, boolean def);

    public abstract void reload();
}
