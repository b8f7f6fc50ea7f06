package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.kwmusiccap.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a ListDialog: each ListDialogItem's name, the row at the selected position checked.
 */
public class ListDialogAdapter extends BaseKuwoAdapter {

    private List list = new ArrayList();
    private int selected = -1;
    private Context mContext;

    public ListDialogAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ListDialogItem getItem(int position) {
        return (ListDialogItem) list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the given list; every element must be a ListDialogItem.
     */
    public void setList(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The position of the checked row; -1 checks none.
     */
    public void setSelected(int position) {
        this.selected = position;
        notifyDataSetChanged();
    }

    @Override
    public BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListDialogViewHolder(View.inflate(mContext, R.layout.item_select_list, null));
    }

    @Override
    public void onBindViewHolder(BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ListDialogViewHolder viewHolder = (ListDialogViewHolder) holder;
        viewHolder.tvName.setText(getItem(position).getName());
        viewHolder.tvName.setSelected(position == selected);
        viewHolder.ivSelect.setSelected(position == selected);
    }

    public static class ListDialogItem {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    static class ListDialogViewHolder extends BaseKuwoViewHolder {
        TextView tvName;
        ImageView ivSelect;

        ListDialogViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_select_name);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select_icon);
        }
    }
}
