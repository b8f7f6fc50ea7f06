package cn.zenrevik.base.bean;

import java.io.Serializable;

/**
 * A new app version announced to IAppObserver.newVersionComming: where to fetch it and whether the
 * user must take it.
 */
public class Update implements Serializable {
    public boolean forceUpdate;
    public String downloadUrl;
}
