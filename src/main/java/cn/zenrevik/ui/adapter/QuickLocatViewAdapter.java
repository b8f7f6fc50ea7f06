/*
 * Shows a column of index labels and marks one of them as selected. locate moves the mark and
 * redraws, getCurrentIndex reports it, and update swaps in a new data list.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mod.audioeffect.CarBrandGroup;

import java.util.List;

public class QuickLocatViewAdapter extends BaseKuwoAdapter {
    /**
     * Position of the selected label. It starts at 0, the fixed first label, and is not
     * range-checked against the data size.
     */
    private int locatIndex = 0;
    private Context mContext;
    private List mData;

    public Object getItem(int i) {
        return this.mData.get(i);
    }

    public int getCurrentIndex() {
        return this.locatIndex;
    }

    public void locate(int locatIndex) {
        this.locatIndex = locatIndex;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.mData.size();
    }

    public QuickLocatViewAdapter(Context mContext, List list) {
        this.mContext = mContext;
        this.mData = list;
    }

    public BaseKuwoAdapter.BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuickLocatViewAdapter$QuickLcateViewHolder(View.inflate(this.mContext, 2130968621, null));
    }

    public void onBindViewHolder(BaseKuwoAdapter.BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        QuickLocatViewAdapter$QuickLcateViewHolder quickLcateViewHolder = (QuickLocatViewAdapter$QuickLcateViewHolder) holder;
        // Row 0 always shows a fixed label and never reads its data entry. Every later row casts
        // its entry to CarBrandGroup, so the list must hold CarBrandGroup objects from index 1 on.
        if (position == 0) {
            quickLcateViewHolder.locatIndex.setText("\u70ed");
        } else {
            quickLcateViewHolder.locatIndex.setText("" + ((CarBrandGroup) this.mData.get(position)).getLetter());
        }
        if (this.locatIndex == position) {
            quickLcateViewHolder.locatIndex.setSelected(true);
        } else {
            quickLcateViewHolder.locatIndex.setSelected(false);
        }
    }

    public void update(List list) {
        this.mData = list;
        notifyDataSetChanged();
    }
}
