package cn.zenrevik.mod.push;

/**
 * The push client's state that goes into every heartbeat.
 */
public class Config {

    /** The user id (pref "personal_id"); "" when none is known. */
    public static String userId = "";

    /** The id of the last message the server sent (pref "push_lastMsgId"). */
    public static int lastMsgId = 0;
}
