package cn.zenrevik.core.modulemgr;

/**
 * A module reached through ModMgr. It attaches its observers to the message bus when ModMgr
 * creates it and detaches them when it is released.
 */
public interface IModuleBase {
    void registerObservers();

    void unregisterObservers();
}
