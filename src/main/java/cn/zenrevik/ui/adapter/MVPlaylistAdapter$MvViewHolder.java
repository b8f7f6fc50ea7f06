/*
 * Holds the indicator image, song name and artist text of one MV playlist row, found once in the
 * inflated view for reuse at each bind.
 */
package cn.zenrevik.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import cn.zenrevik.kwmusiccap.R;

public class MVPlaylistAdapter$MvViewHolder extends BaseKuwoAdapter.BaseKuwoViewHolder {
    ImageView ivIndictor;
    TextView tvArtist;
    TextView tvName;

    public MVPlaylistAdapter$MvViewHolder(View view) {
        super(view);
        this.ivIndictor = (ImageView) view.findViewById(R.id.iv_indictor);
        this.tvName = (TextView) view.findViewById(R.id.tv_name);
        this.tvArtist = (TextView) view.findViewById(R.id.tv_artist);
    }
}
