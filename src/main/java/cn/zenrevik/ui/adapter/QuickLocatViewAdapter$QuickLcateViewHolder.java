/*
 * Holds the one text view of a quick-locate index row and gives it the skin color from SkinMgr
 * when the holder is built.
 */
package cn.zenrevik.ui.adapter;

import android.view.View;
import android.widget.TextView;

import cn.zenrevik.mod.skin.SkinMgr;

public class QuickLocatViewAdapter$QuickLcateViewHolder extends BaseKuwoAdapter.BaseKuwoViewHolder {
    TextView locatIndex;

    public QuickLocatViewAdapter$QuickLcateViewHolder(View view) {
        super(view);
        this.locatIndex = (TextView) view.findViewById(2131427510);
        this.locatIndex.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
    }
}
