/*
 * Holds the views of one tile in OnlineRootAdapter: a cover frame sized per screen, the cover
 * image, the name, a background view that the palette listener is given, and two play buttons. The
 * adapter shows only one of the buttons at a time.
 */
package cn.zenrevik.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.util.RootItemView;

public class OnlineRootAdapter$BaseQukuViewHolder extends BaseKuwoAdapter.BaseKuwoViewHolder {
    View layoutCover;
    RootItemView background_relative;
    ImageView imageCover;
    TextView textName;
    ImageView ivPlay;
    ImageView ivPlayRadio;

    public OnlineRootAdapter$BaseQukuViewHolder(View view) {
        super(view);
        this.layoutCover = (ViewGroup) view.findViewById(2131427481);
        this.background_relative = (RootItemView) view.findViewById(2131427483);
        this.imageCover = (ImageView) view.findViewById(2131427482);
        this.textName = (TextView) view.findViewById(2131427484);
        this.ivPlay = (ImageView) view.findViewById(2131427485);
        this.ivPlayRadio = (ImageView) view.findViewById(2131427486);
    }
}
