package cn.zenrevik.base.log;

/**
 * Names of the service-level log kinds; ServiceLevelLogger is given LogType.name().
 */
public class LogDef {

    public enum LogType {
        AppStart,
        PLAY,
        PLAY_MUSIC
    }
}
