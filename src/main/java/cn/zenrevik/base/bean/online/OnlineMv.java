package cn.zenrevik.base.bean.online;

/**
 * A section of MVs.
 */
public class OnlineMv extends BaseOnlineSection {
}
