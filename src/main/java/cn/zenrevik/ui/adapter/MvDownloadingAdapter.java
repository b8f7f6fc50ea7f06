/*
 * Lists MV downloads in the same way as the music download list: tasks from the MV download
 * manager come first, then its cached finished MVs, each wrapped in a DownloadMusicBean. Rows stay
 * empty until update(null) or a rebuild inside update(task) calls initData. Binding shows the
 * name, artist, a progress bar and a state line, and loads the cover through Glide with one shared
 * set of rounded-corner options. Delete taps reach the listener with the row position.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenrevik.base.bean.DownloadMusicBean;
import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.util.GlideRoundTransform;
import cn.zenrevik.core.modulemgr.ModMgr;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载中与已下载MV列表的适配器
 */
public class MvDownloadingAdapter extends BaseKuwoAdapter {

    /**
     * Rows in display order: task rows take the first indexes and finished rows follow.
     */
    private List downloadMusicBeans = new ArrayList();
    MvDownloadingAdapter.OnItemDeleteClickListener onItemDeleteClickListener;

    private Context context;
    private RequestOptions options;


    public MvDownloadingAdapter(Context context) {
        this.context = context;
        int radius = context.getResources().getDimensionPixelOffset(2131100203);
        // The same drawable resource is the placeholder and the error image. Covers get rounded corners, with the radius
        // read once in pixels from a dimension resource and shared by every load.
        options = new RequestOptions()
                .placeholder(2130837638)
                .error(2130837638)
                .transform(new GlideRoundTransform(context, radius));
    }

    /**
     * Clears first so repeated rebuilds do not duplicate rows; e.g. 1 task and 2 cached MVs give
     * row 0 as the task and rows 1-2 as finished.
     */
    private void initData() {
        downloadMusicBeans.clear();
        List downloadMusicTasks = ModMgr.getMVDownloadMgr().getDownloadTasks();
        for (int i = 0; i < downloadMusicTasks.size(); i++) {
            DownloadMusicBean bean = new DownloadMusicBean();
            bean.setTask((DownloadTask) downloadMusicTasks.get(i));
            bean.setDownloading(true);
            downloadMusicBeans.add(bean);
        }
        MusicList cacheMusic = ModMgr.getMVDownloadMgr().getCachedList();
        for (int i = 0; i < cacheMusic.size(); i++) {
            DownloadMusicBean bean = new DownloadMusicBean();
            bean.setMusic(cacheMusic.get(i));
            bean.setDownloading(false);
            downloadMusicBeans.add(bean);
        }
    }

    @Override
    public DownloadMusicBean getItem(int position) {
        return (DownloadMusicBean) downloadMusicBeans.get(position);
    }


    @Override
    public int getItemCount() {
        return downloadMusicBeans == null ? 0 : downloadMusicBeans.size();
    }

    public void setOnItemDeleteClickListener(MvDownloadingAdapter.OnItemDeleteClickListener onItemDeleteClickListener) {
        this.onItemDeleteClickListener = onItemDeleteClickListener;
    }

    @Override
    public void onBindViewHolder(BaseKuwoAdapter.BaseKuwoViewHolder baseViewHolder, int i) {
        super.onBindViewHolder(baseViewHolder, i);
        DownloadMusicBean item = getItem(i);
        MvDownloadingAdapter$MvDownloadingViewHolder viewHolder = (MvDownloadingAdapter$MvDownloadingViewHolder) baseViewHolder;
        final ImageView ivCover = viewHolder.ivCover;
        final ViewGroup.LayoutParams params = ivCover.getLayoutParams();
        // Forces a 3:2 cover from the layout's height, e.g. a height of 120 px gives a width of
        // 180 px; integer division drops any fraction.
        params.width = params.height * 3 / 2;
        ivCover.setLayoutParams(params);
        // The max is set on every bind so both branches can treat progress as a percentage.
        viewHolder.pbDownloading.setMax(100);

        if (item.isDownloading()) {
            DownloadTask task = item.getTask();
            viewHolder.tvArtist.setText(task.music.artist);
            viewHolder.tvName.setText(task.music.name);
            viewHolder.pbDownloading.setProgress((int) (100.0F * task.progress));
            viewHolder.ivDelete.setTag(Integer.valueOf(i));
            viewHolder.ivDelete.setOnClickListener(onClickListener);
            // INVISIBLE rather than GONE keeps the state line's space, so rows keep one height;
            // states without a case, such as Preparing, leave it hidden.
            viewHolder.tvState.setVisibility(View.INVISIBLE);

            switch (task.state) {
                case Waiting:
                    viewHolder.tvState.setText("等待中");
                    viewHolder.tvState.setVisibility(View.VISIBLE);
                    break;
                case Downloading:
                    // E.g. progress 0.5 shows "50.00%".
                    viewHolder.tvState.setText( String.format("%.2f", Float.valueOf(100.0F * task.progress)) + "%");
                    viewHolder.tvState.setVisibility(View.VISIBLE);
                    break;
                case Paused:
                    viewHolder.tvState.setText("暂停中");
                    viewHolder.tvState.setVisibility(View.VISIBLE);
                    break;
                case Failed:
                    viewHolder.tvState.setText("下载失败");
                    viewHolder.tvState.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // Loaded on every bind into the reused ImageView; Glide shows the shared placeholder
            // while loading and the same image on error.
            Glide.with(context).load(task.music.imageUrl).apply(options).into(ivCover);

        } else {
            Music cacheMusic = item.getMusic();
            viewHolder.tvArtist.setText(cacheMusic.artist);
            // Finished rows show a full bar.
            viewHolder.pbDownloading.setProgress(100);
            viewHolder.tvName.setText(cacheMusic.name);
            viewHolder.ivDelete.setTag(Integer.valueOf(i));
            viewHolder.ivDelete.setOnClickListener(onClickListener);
            Glide.with(context).load(cacheMusic.imageUrl).apply(options).into(ivCover);
            viewHolder.tvState.setText("下载完成");
            viewHolder.tvState.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public BaseKuwoAdapter.BaseKuwoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MvDownloadingAdapter$MvDownloadingViewHolder(View.inflate(context, 2130968614, null));
    }


    /**
     * Parses the row position from the tag; a missing or non-numeric tag leaves -1 and nothing
     * fires. Only the delete id is handled, and a null listener is skipped.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = -1;
            try {
                index = Integer.parseInt(v.getTag() + "");
            } catch (NumberFormatException e) {
            }
            if (index > -1) {
                int vId = v.getId();
                switch (vId) {
                    case 2131427500:
                        //删除
                        if (onItemDeleteClickListener != null) {
                            onItemDeleteClickListener.onItemDelete(index);
                        }
                        break;
                }
            }
        }
    };


    /**
     * null rebuilds from both manager lists. Otherwise the task's index in the manager's task list
     * is used directly as the row to redraw, which lines up because task rows lead the list. E.g.
     * with tasks [A, B], an update for B redraws row 1, while a task no longer in the list gives
     * -1 and a full rebuild.
     */
    public void update(DownloadTask task) {
        if (task == null) {
            initData();
            notifyDataSetChanged();
        } else {
            int position = ModMgr.getMVDownloadMgr().getDownloadTasks().indexOf(task);
            if (position > -1) {
                notifyItemChanged(position);
            } else {
                initData();
                notifyDataSetChanged();
            }
        }
    }



    /**
     * position is the adapter index read from the delete view's tag.
     */
    public interface OnItemDeleteClickListener {
        void onItemDelete(int position);
    }
}
