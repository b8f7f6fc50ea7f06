package cn.zenrevik.ui.fragment;

import android.content.Context;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.MusicListUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusiccap.R;

/**
 * Clicks the song pages share.
 */
public final class HandlerCollection {

    private HandlerCollection() {
    }

    /** The like button of a song: likes it, or takes the like back when it is liked. */
    public static void handleFavoriteClick(Context context, Music music) {
        if (music == null) {
            return;
        }
        if (music.isDisabled()) {
            ToastUtil.showDefault(context.getString(R.string.no_audition_tips_favorite));
        } else {
            MusicListUtils.favoriteSong(music);
        }
    }
}
