package cn.zenrevik.base.log.sevicelevel.bean;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.service.PlayProxy;

/**
 * The end of one play (a song, a radio song or an MV) and how it ended.
 */
public class PlayLog extends OnlineLog {

    /** What was played; gives the ACT value. */
    public enum LogType {
        Music {
            public String getLogName() {
                return "PLAY_MUSIC";
            }
        }, Radio {
            public String getLogName() {
                return "PLAY_RADIO";
            }
        }, Mv {
            public String getLogName() {
                return "PLAY_MV";
            }
        };

        public abstract String getLogName();
    }

    /** How the play ended: the user left it, it played to its end, or it failed. */
    public enum Result {
        User, End, Fail
    }

    private LogType type;
    private Result result;
    private int playSource;
    private String playPath;
    private Music music;
    private PlayProxy.Status playerState;
    private Integer errorType;

    public LogType getType() {
        return type;
    }

    public void setType(LogType type) {
        this.type = type;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /** The quality played (its ordinal). */
    public void setPlaySource(int playSource) {
        this.playSource = playSource;
    }

    /** The list played from. */
    public void setPlayPath(String playPath) {
        this.playPath = playPath;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setPlayerState(PlayProxy.Status playerState) {
        this.playerState = playerState;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    @Override
    public String getActionName() {
        // setType must be called first; a null type fails here.
        return type.getLogName();
    }

    @Override
    public String toLogString() {
        StringBuilder sb = new StringBuilder(super.toLogString());
        sb.append("|RESULT:").append(result)
                .append("|QUALITY:").append(playSource)
                .append("|PATH:").append(playPath);
        if (music != null) {
            sb.append("|RID:").append(music.rid)
                    .append("|NA:").append(music.name)
                    .append("|AR:").append(music.artist)
                    .append("|DUR:").append(music.duration)
                    .append("|MUSICFROM:").append(music.source);
        }
        // only the field that was set: the player state (logPlayEvent) or the error (the detailed form)
        if (playerState != null) {
            sb.append("|STATE:").append(playerState.name());
        }
        if (errorType != null) {
            sb.append("|ERRTYPE:").append(errorType);
        }
        return sb.toString();
    }
}
