package cn.zenrevik.base.bean;

import android.text.TextUtils;

import java.io.File;
import java.util.List;

/**
 * A list kept in memory only: the local manager's groupings of the songs on this device (by
 * artist, folder, disk), rebuilt from "local.all" and never stored.
 */
public class MusicListMem extends MusicList {

    public MusicListMem(ListType type) {
        super(type);
    }

    public void add(Music music) {
        musics.add(music);
        onChanged();
    }

    /**
     * Removes the same songs (Music.isSameMusic) as those given.
     */
    public void removeMusics(List list) {
        for (Object o : list) {
            int index = indexOf((Music) o);
            while (index != -1) {
                musics.remove(index);
                index = indexOf((Music) o, index);
            }
        }
        onChanged();
    }

    /**
     * Records for each song whether its file is still there (Music.localFileState).
     */
    public void refresh() {
        for (Music m : musics) {
            if (!TextUtils.isEmpty(m.filePath)) {
                m.localFileState = new File(m.filePath).exists()
                        ? Music.LocalFileState.EXIST : Music.LocalFileState.NOT_EXIST;
            }
        }
    }
}
