/*
 * Holds the cover image and name text of one artist row, found once in the inflated row view so
 * each bind can reuse them.
 */
package cn.zenrevik.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.skin.SkinMgr;

public class LocalArtistAdapter$LocalArtistViewHolder extends BaseKuwoAdapter.BaseKuwoViewHolder {
    ImageView ivCover;
    TextView tvName;

    public LocalArtistAdapter$LocalArtistViewHolder(View view) {
        super(view);
        this.ivCover = (ImageView) view.findViewById(R.id.iv_cover);
        this.tvName = (TextView) view.findViewById(R.id.tv_name);
        // Bind never sets this color again, so a recycled row keeps the color read from SkinMgr
        // when it was created.
        this.tvName.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
    }
}
