/*
 * Lists SelectModle entries as a title plus a select icon, each marked by the entry's selection
 * flag. update replaces the list and rebinds everything. onBindViewHolder reads the title and
 * isSelected from the entry at that position and sets the selected state of both views together,
 * so any selector styling on the text and the icon follows the model.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.ui.dialog.SelectModle;

import java.util.ArrayList;
import java.util.List;

public class SelectListDialogAdapter extends BaseKuwoAdapter {
    private List mList = new ArrayList();

    private Context mContext;

    public SelectListDialogAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SelectListViewHolder viewHolder= (SelectListViewHolder) holder;
        // Every element passed to update must be a SelectModle, or this cast throws.
        SelectModle model = (SelectModle) mList.get(position);
        viewHolder.tvName.setText(model.getTitleStr());
        // Both branches set the state explicitly because a recycled holder keeps the selected
        // state of whatever entry it showed before.
        if(model.isSelected()){
            viewHolder.tvName.setSelected(true);
            viewHolder.iconSelect.setSelected(true);
        }else{
            viewHolder.tvName.setSelected(false);
            viewHolder.iconSelect.setSelected(false);
        }

    }

    @Override
    public BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectListViewHolder selectListViewHolder = new SelectListViewHolder(View.inflate(mContext,2130968603,null));
        return selectListViewHolder;
    }

    public void update(List datas) {
        // The passed list replaces the old one by reference, with no copy made here.
        mList = datas;
        notifyDataSetChanged();
    }

    public static class SelectListViewHolder extends BaseKuwoViewHolder {
        TextView tvName;
        ImageView iconSelect;

        public SelectListViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(2131427479);
            iconSelect = (ImageView) itemView.findViewById(2131427480);
        }
    }
}
