package cn.zenrevik.base.log.sevicelevel.bean;

/**
 * Base of every service log: a log is sent and stored as the one text line toLogString() makes.
 */
public abstract class KwBaseLog {

    public abstract String toLogString();

    @Override
    public String toString() {
        return toLogString();
    }
}
