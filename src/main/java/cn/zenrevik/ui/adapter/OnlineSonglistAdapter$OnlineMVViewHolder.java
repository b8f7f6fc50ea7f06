/*
 * Holds the cover image, name and description text views of one song-list row for
 * OnlineSonglistAdapter. Both texts take the skin color from SkinMgr once, when the holder is
 * created.
 */
package cn.zenrevik.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.mod.skin.SkinMgr;

public class OnlineSonglistAdapter$OnlineMVViewHolder extends BaseKuwoAdapter.BaseKuwoViewHolder {
    ImageView ivCover;
    TextView tvDes;
    TextView tvName;

    public OnlineSonglistAdapter$OnlineMVViewHolder(View view) {
        super(view);
        this.ivCover = (ImageView) view.findViewById(2131427503);
        this.tvName = (TextView) view.findViewById(2131427504);
        this.tvDes = (TextView) view.findViewById(2131427509);
        this.tvName.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
        this.tvDes.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
    }
}
