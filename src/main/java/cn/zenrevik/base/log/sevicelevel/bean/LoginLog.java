package cn.zenrevik.base.log.sevicelevel.bean;

/**
 * A sign-in or sign-out and the way it was made.
 */
public class LoginLog extends OnlineLog {

    /** The account event; gives the ACT value. */
    public enum LogType {
        Login {
            public String getLogName() {
                return "LOGIN";
            }
        }, Logout {
            public String getLogName() {
                return "LOGOUT";
            }
        };

        public abstract String getLogName();
    }

    private LogType type;
    private String loginMethod;

    public LogType getType() {
        return type;
    }

    public void setType(LogType type) {
        this.type = type;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    @Override
    public String getActionName() {
        // setType must be called first; a null type fails here.
        return type.getLogName();
    }

    @Override
    public String toLogString() {
        return super.toLogString() + "|METHOD:" + loginMethod;
    }
}
