/*
 * Holds the cover image and name text of one artist row for OnlineArtistAdapter, giving the name
 * the skin color from SkinMgr once, when the holder is built.
 */
package cn.zenrevik.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.mod.skin.SkinMgr;

public class OnlineArtistAdapter$OnlineMVViewHolder extends BaseKuwoAdapter.BaseKuwoViewHolder {
    ImageView ivCover;
    TextView tvName;

    public OnlineArtistAdapter$OnlineMVViewHolder(View view) {
        super(view);
        this.ivCover = (ImageView) view.findViewById(2131427503);
        this.tvName = (TextView) view.findViewById(2131427504);
        this.tvName.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
    }
}
