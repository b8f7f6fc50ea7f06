package cn.zenrevik.base.log.sevicelevel.bean;

/**
 * A sync of the user's lists with the cloud list store.
 */
public class CloudLog extends OnlineLog {

    /** The cloud event; gives the ACT value. */
    public enum LogType {
        Sync {
            public String getLogName() {
                return "CLOUD_SYNC";
            }
        };

        public abstract String getLogName();
    }

    private LogType type;

    public LogType getType() {
        return type;
    }

    public void setType(LogType type) {
        this.type = type;
    }

    @Override
    public String getActionName() {
        // setType must be called first; a null type fails here.
        return type.getLogName();
    }
}
