package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.kwmusiccap.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the add-to-list dialog: each music list's shown name, checked while the list is the
 * selected one (MusicList.isSelected).
 */
public class AddToMusicListDialogAdapter extends BaseKuwoAdapter {

    private List mLists = new ArrayList();
    private Context mContext;

    public AddToMusicListDialogAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public MusicList getItem(int position) {
        return (MusicList) mLists.get(position);
    }

    @Override
    public int getItemCount() {
        return mLists.size();
    }

    /**
     * Keeps the given list; every element must be a MusicList.
     */
    public void update(List lists) {
        mLists = lists;
        notifyDataSetChanged();
    }

    @Override
    public BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(View.inflate(mContext, R.layout.item_select_list, null));
    }

    @Override
    public void onBindViewHolder(BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ListViewHolder viewHolder = (ListViewHolder) holder;
        MusicList musicList = getItem(position);
        viewHolder.tvName.setText(musicList.getShowName());
        viewHolder.tvName.setSelected(musicList.isSelected());
        viewHolder.ivSelect.setSelected(musicList.isSelected());
    }

    static class ListViewHolder extends BaseKuwoViewHolder {
        TextView tvName;
        ImageView ivSelect;

        ListViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_select_name);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select_icon);
        }
    }
}
