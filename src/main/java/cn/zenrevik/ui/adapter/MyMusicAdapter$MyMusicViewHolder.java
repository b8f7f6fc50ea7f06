/*
 * Holds the icon, name and detail views of one tile in the my-music list, found once by resource
 * id. Both text colours are read from the skin manager only here, so a holder keeps the colour
 * that was current when it was made.
 */
package cn.zenrevik.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.mod.skin.SkinMgr;

public class MyMusicAdapter$MyMusicViewHolder extends BaseKuwoAdapter.BaseKuwoViewHolder {
    ImageView ivIcon;
    TextView tvName, tvDetail;

    private ViewGroup.LayoutParams params;

    public MyMusicAdapter$MyMusicViewHolder(View itemView) {
        super(itemView);
        ivIcon = (ImageView) itemView.findViewById(2131427492);
        tvName = (TextView) itemView.findViewById(2131427484);
        tvDetail = (TextView) itemView.findViewById(2131427493);
        tvName.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
        tvDetail.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
    }
}
