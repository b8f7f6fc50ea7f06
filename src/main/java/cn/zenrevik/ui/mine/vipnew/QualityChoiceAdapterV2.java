package cn.zenrevik.ui.mine.vipnew;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the listening quality popup: each quality with its size text and note, the chosen one
 * checked.
 */
public class QualityChoiceAdapterV2 extends BaseKuwoAdapter {

    private List<QualityCheckItem> list = new ArrayList<>();
    private Context mContext;

    public QualityChoiceAdapterV2(Context context) {
        this.mContext = context;
    }

    @Override
    public QualityCheckItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the given list, so checks changed on its items show at the next refresh.
     */
    public void setList(List<QualityCheckItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QualityViewHolder(View.inflate(mContext, R.layout.item_select_list, null));
    }

    @Override
    public void onBindViewHolder(BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        QualityViewHolder viewHolder = (QualityViewHolder) holder;
        QualityCheckItem item = getItem(position);
        viewHolder.tvName.setText(rowText(item));
        viewHolder.tvName.setSelected(item.isChecked);
        viewHolder.ivSelect.setSelected(item.isChecked);
    }

    /**
     * "name size note", leaving out the parts that are empty.
     */
    static String rowText(QualityCheckItem item) {
        StringBuilder sb = new StringBuilder(item.mName == null ? "" : item.mName);
        if (!TextUtils.isEmpty(item.mSize)) {
            sb.append(' ').append(item.mSize);
        }
        if (!TextUtils.isEmpty(item.desc)) {
            sb.append(' ').append(item.desc);
        }
        return sb.toString();
    }

    static class QualityViewHolder extends BaseKuwoViewHolder {
        TextView tvName;
        ImageView ivSelect;

        QualityViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_select_name);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select_icon);
        }
    }
}
