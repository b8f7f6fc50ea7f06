package cn.zenrevik.base.log.sevicelevel.bean;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;

import java.util.List;

/**
 * What the user did with songs: download, add to a list, delete, remove, like.
 */
public class MusicOperationLog extends OnlineLog {

    /** The operation; gives the ACT value. */
    public enum OperationType {
        Download {
            public String getLogName() {
                return "MUSIC_DOWNLOAD";
            }
        }, MvDownload {
            public String getLogName() {
                return "MV_DOWNLOAD";
            }
        }, AddTo {
            public String getLogName() {
                return "MUSIC_ADDTO";
            }
        }, Delete {
            public String getLogName() {
                return "MUSIC_DELETE";
            }
        }, Remove_From {
            public String getLogName() {
                return "MUSIC_REMOVE_FROM";
            }
        }, Like {
            public String getLogName() {
                return "MUSIC_LIKE";
            }
        }, UnLike {
            public String getLogName() {
                return "MUSIC_UNLIKE";
            }
        };

        public abstract String getLogName();
    }

    private OperationType operationType;
    private List<Music> musics;
    private MusicList musicList;
    private int position;

    public OperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }

    /** The list the songs are in; null when the operation has none. */
    public void setMusicList(MusicList musicList) {
        this.musicList = musicList;
    }

    /** The place in the list, or a quality ordinal for downloads; -1 when none. */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String getActionName() {
        // setOperationType must be called first; a null type fails here.
        return operationType.getLogName();
    }

    @Override
    public String toLogString() {
        StringBuilder sb = new StringBuilder(super.toLogString());
        sb.append("|LSRC:").append(musicList == null ? "" : musicList.getName())
                .append("|POS:").append(position)
                .append("|RIDS:");
        // one rid per song, comma-separated; a null song is left out
        boolean first = true;
        if (musics != null) {
            for (Music music : musics) {
                if (music == null) {
                    continue;
                }
                if (!first) {
                    sb.append(",");
                }
                sb.append(music.rid);
                first = false;
            }
        }
        return sb.toString();
    }
}
