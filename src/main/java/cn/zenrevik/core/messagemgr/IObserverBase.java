package cn.zenrevik.core.messagemgr;

/**
 * Marker for everything that can be attached to MessageManager under a MessageID. Each observer
 * interface extends it.
 */
public interface IObserverBase {
}
