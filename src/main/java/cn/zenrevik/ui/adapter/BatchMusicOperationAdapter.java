package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.kwmusiccap.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the batch-operation page: each song with a check mark that shows whether it is picked.
 */
public class BatchMusicOperationAdapter extends BaseKuwoAdapter {

    private List<BatchOperateMusicListItem> items = new ArrayList<>();
    private Context mContext;

    public BatchMusicOperationAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public BatchOperateMusicListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the given list, so flags set on its items show at the next refresh.
     */
    public void update(List<BatchOperateMusicListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BatchViewHolder(View.inflate(mContext, R.layout.item_select_list, null));
    }

    @Override
    public void onBindViewHolder(BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BatchViewHolder viewHolder = (BatchViewHolder) holder;
        BatchOperateMusicListItem item = getItem(position);
        Music music = item.getMusic();
        viewHolder.tvName.setText(music.name + " - " + music.artist);
        viewHolder.tvName.setSelected(item.isSelected());
        viewHolder.ivSelect.setSelected(item.isSelected());
    }

    public static class BatchOperateMusicListItem {
        private Music music;
        private boolean selected;

        public Music getMusic() {
            return music;
        }

        public void setMusic(Music music) {
            this.music = music;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    static class BatchViewHolder extends BaseKuwoViewHolder {
        TextView tvName;
        ImageView ivSelect;

        BatchViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_select_name);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select_icon);
        }
    }
}
