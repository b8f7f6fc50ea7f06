package cn.zenrevik.base.util;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.MvInfo;
import cn.zenrevik.ui.fragment.MvFragment;

/**
 * Plays an MV of the online catalogue in the MV page.
 */
public final class PlayMVHelper {

    private PlayMVHelper() {
    }

    public static void playMV(MvInfo mvInfo) {
        if (mvInfo == null) {
            return;
        }
        List<Music> mvs = new ArrayList<Music>();
        mvs.add(mvInfo.getMusic());
        MvFragment.playMV(mvs, 0);
    }
}
