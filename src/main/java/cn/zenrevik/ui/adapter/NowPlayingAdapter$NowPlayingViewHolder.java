/*
 * Holds the views of one row in the now-playing list, found once by resource id; ivIndicator is a
 * TextView that shows the row number, and its colour is set from the skin manager only at
 * construction.
 */
package cn.zenrevik.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.mod.skin.SkinMgr;

public class NowPlayingAdapter$NowPlayingViewHolder extends BaseKuwoAdapter.BaseKuwoViewHolder {
    ImageView ivNowPlayingAnim;
    TextView ivIndicator;
    TextView tvSong;
    TextView tvArtist;
    View item_nowplaying_bg;

    public NowPlayingAdapter$NowPlayingViewHolder(View itemView) {
        super(itemView);
        ivNowPlayingAnim = (ImageView) itemView.findViewById(2131427495);
        ivIndicator = (TextView) itemView.findViewById(2131427488);
        ivIndicator.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
        tvSong = (TextView) itemView.findViewById(2131427507);
        tvArtist = (TextView) itemView.findViewById(2131427489);
        item_nowplaying_bg = itemView.findViewById(2131427506);
    }
}
