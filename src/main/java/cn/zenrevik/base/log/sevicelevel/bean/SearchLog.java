package cn.zenrevik.base.log.sevicelevel.bean;

/**
 * A search the user made, typed or spoken.
 */
public class SearchLog extends OnlineLog {

    /** The kind of search; gives the ACT value. */
    public enum LogType {
        Search {
            public String getLogName() {
                return "SEARCH";
            }
        }, VoiceSearch {
            public String getLogName() {
                return "VOICE_SEARCH";
            }
        };

        public abstract String getLogName();
    }

    private LogType type;
    private String searchKey;

    public LogType getType() {
        return type;
    }

    public void setType(LogType type) {
        this.type = type;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    @Override
    public String getActionName() {
        // setType must be called first; a null type fails here.
        return type.getLogName();
    }

    @Override
    public String toLogString() {
        return super.toLogString() + "|KEY:" + searchKey;
    }
}
