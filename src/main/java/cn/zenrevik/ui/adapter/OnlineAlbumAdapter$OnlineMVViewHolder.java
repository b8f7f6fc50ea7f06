/*
 * Holds the cover image and the three text views of one album row, looked up once per inflated row
 * so OnlineAlbumAdapter can fill them on each bind. All three texts get the same skin color from
 * SkinMgr when the holder is built.
 */
package cn.zenrevik.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.mod.skin.SkinMgr;

public class OnlineAlbumAdapter$OnlineMVViewHolder extends BaseKuwoAdapter.BaseKuwoViewHolder {
    ImageView ivCover;
    TextView tvArtist;
    TextView tvName;
    TextView tvPublish;

    public OnlineAlbumAdapter$OnlineMVViewHolder(View view) {
        super(view);
        this.ivCover = (ImageView) view.findViewById(2131427503);
        this.tvName = (TextView) view.findViewById(2131427504);
        this.tvPublish = (TextView) view.findViewById(2131427508);
        this.tvArtist = (TextView) view.findViewById(2131427489);
        this.tvName.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
        this.tvArtist.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
        this.tvPublish.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
    }
}
