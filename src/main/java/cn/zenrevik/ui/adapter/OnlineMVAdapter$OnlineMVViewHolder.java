/*
 * Holds the cover image, name and artist text views of one MV row for OnlineMVAdapter. Both texts
 * take the skin color from SkinMgr once, at construction, not on each bind.
 */
package cn.zenrevik.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.mod.skin.SkinMgr;

public class OnlineMVAdapter$OnlineMVViewHolder extends BaseKuwoAdapter.BaseKuwoViewHolder {
    ImageView ivCover;
    TextView tvArtist;
    TextView tvName;

    public OnlineMVAdapter$OnlineMVViewHolder(View view) {
        super(view);
        this.ivCover = (ImageView) view.findViewById(2131427503);
        this.tvName = (TextView) view.findViewById(2131427504);
        this.tvArtist = (TextView) view.findViewById(2131427489);
        this.tvName.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
        this.tvArtist.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
    }
}
