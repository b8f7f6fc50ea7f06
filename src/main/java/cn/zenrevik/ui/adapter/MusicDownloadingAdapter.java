/*
 * Lists music downloads in one RecyclerView: rows for tasks still in the download manager come
 * first, then rows for finished songs from the "download.finish" list, each wrapped in a
 * DownloadMusicBean with a downloading flag. The list starts empty and is filled only by
 * update(null) or a rebuild inside update(task), so a caller must call one of these before any
 * rows appear. onBindViewHolder picks a row state from the flag, the task state and the player's
 * current song. The shared click listener turns taps on the add and delete views into listener
 * callbacks carrying the row position.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.base.bean.DownloadMusicBean;
import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.service.PlayProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载中与已下载音乐列表的适配器
 */
public class MusicDownloadingAdapter extends BaseKuwoAdapter {

    /**
     * Rows in display order; indexes here are the positions passed to getItem, notifyItemChanged
     * and the listeners.
     */
    private List downloadMusicBeans = new ArrayList();
    MusicDownloadingAdapter.OnItemDeleteListener onItemDeleteListener;
    MusicDownloadingAdapter.OnItemLikeListener onItemLikeListener;
    private Context context;

    public MusicDownloadingAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds from scratch on each call: clearing first keeps a second call from appending
     * duplicates. Task rows take the first indexes and finished songs follow, e.g. 2 tasks and 3
     * songs give rows 0-1 as tasks and rows 2-4 as songs.
     */
    private void initData() {
        downloadMusicBeans.clear();
        List downloadMusicTasks = ModMgr.getDownloadMgr().getAllTasks();
        for (int i = 0; i < downloadMusicTasks.size(); i++) {
            DownloadMusicBean bean = new DownloadMusicBean();
            bean.setTask((DownloadTask) downloadMusicTasks.get(i));
            bean.setDownloading(true);
            downloadMusicBeans.add(bean);
        }
        MusicList cacheMusic = ModMgr.getListMgr().getList("download.finish");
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

    public void setOnItemLikeListener(MusicDownloadingAdapter.OnItemLikeListener onItemLikeListener) {
        this.onItemLikeListener = onItemLikeListener;
    }

    @Override
    public int getItemCount() {
        return downloadMusicBeans == null ? 0 : downloadMusicBeans.size();
    }

    public void setOnItemDeleteListener(MusicDownloadingAdapter.OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    @Override
    public void onBindViewHolder(BaseKuwoAdapter.BaseKuwoViewHolder baseViewHolder, int i) {
        super.onBindViewHolder(baseViewHolder, i);
        DownloadMusicBean item = getItem(i);
        MusicDownloadingAdapter$MusicDownloadingViewHolder viewHolder = (MusicDownloadingAdapter$MusicDownloadingViewHolder) baseViewHolder;
        // Two-digit index for the first nine rows: position 0 shows "01", position 8 shows "09",
        // and position 9 shows "10" with no padding.
        String text = "" + (1+i);
        if (i<9) {
            text = "0" + (1+i);
        }
        viewHolder.tvIndex.setText(text);

        // The tag carries the position so the shared listener knows which row was tapped; it is
        // set again on every bind because holders are reused.
        viewHolder.ivDelete.setTag(Integer.valueOf(i));
        viewHolder.ivDelete.setOnClickListener(onClickListener);
        // Each branch sets the visibility of every view it touches, since a recycled holder may
        // still show the other kind of row.
        if (item.isDownloading()) {
            DownloadTask task = item.getTask();
            viewHolder.ivAdd.setVisibility(View.GONE);
            viewHolder.tvIndex.setVisibility(View.VISIBLE);
            viewHolder.tvArtist.setVisibility(View.GONE);
            viewHolder.ivPlaying.setVisibility(View.GONE);
            viewHolder.tvName.setText(task.music.name);
            viewHolder.tvName.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
            viewHolder.ivDelete.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
            viewHolder.pbDownloading.setMax(100);
            // Progress is scaled from a fraction to 0-100 and truncated, e.g. 0.4567 gives 45
            // against the max of 100.
            viewHolder.pbDownloading.setProgress((int) (100.0F * task.progress));
            // Hidden by default; only the four states below show them, so any other state leaves
            // both hidden.
            viewHolder.tvState.setVisibility(View.GONE);
            viewHolder.pbDownloading.setVisibility(View.GONE);
            switch (task.state) {
                case Preparing:
                case Waiting:
                    viewHolder.tvState.setVisibility(View.VISIBLE);
                    viewHolder.pbDownloading.setVisibility(View.VISIBLE);
                    viewHolder.tvState.setText("等待中");
                    break;
                case Downloading:
                    viewHolder.tvState.setVisibility(View.VISIBLE);
                    viewHolder.pbDownloading.setVisibility(View.VISIBLE);
                    // Shows two decimals, e.g. progress 0.4567 gives "45.67%" while the bar shows
                    // 45.
                    viewHolder.tvState.setText( String.format("%.2f", Float.valueOf(100.0F * task.progress)) + "%");
                    break;
                case Paused:
                    viewHolder.tvState.setVisibility(View.VISIBLE);
                    viewHolder.pbDownloading.setVisibility(View.VISIBLE);
                    viewHolder.tvState.setText("暂停");
                    break;
                case Failed:
                    viewHolder.tvState.setVisibility(View.VISIBLE);
                    viewHolder.pbDownloading.setVisibility(View.VISIBLE);
                    viewHolder.tvState.setText("下载失败");
                    break;
                default:
                    break;
            }

        } else {
            Music cacheMusic = item.getMusic();
            viewHolder.tvState.setVisibility(View.GONE);
            viewHolder.pbDownloading.setVisibility(View.GONE);
            viewHolder.ivAdd.setVisibility(View.VISIBLE);
            // The add view gets its tag and listener only in finished rows; in task rows it is
            // hidden, so a listener left over from reuse cannot be tapped.
            viewHolder.ivAdd.setTag(Integer.valueOf(i));
            viewHolder.ivAdd.setOnClickListener(onClickListener);
            viewHolder.tvArtist.setVisibility(View.VISIBLE);
            viewHolder.tvName.setText(cacheMusic.name);
            viewHolder.tvArtist.setText(cacheMusic.artist);
            // The row for the song the player holds swaps its number for the playing icon and uses
            // the highlight colour on every text view.
            if (cacheMusic.isSameMusic(ModMgr.getPlayControl().getNowPlayingMusic())) {
                viewHolder.tvIndex.setVisibility(View.GONE);
                viewHolder.ivPlaying.setVisibility(View.VISIBLE);
                viewHolder.tvArtist.setTextColor(SkinMgr.getInstance().getColor2(2131296318));
                viewHolder.tvName.setTextColor(SkinMgr.getInstance().getColor2(2131296318));
                viewHolder.ivAdd.setTextColor(SkinMgr.getInstance().getColor2(2131296318));
                viewHolder.ivDelete.setTextColor(SkinMgr.getInstance().getColor2(2131296318));
                //开启动画
                PlayProxy.Status status = ModMgr.getPlayControl().getStatus();
                // Animated only while playing or buffering; any other status shows a still image,
                // which also replaces the animation drawable.
                if (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING) {
                    viewHolder.ivPlaying.setImageResource(2130837507);
                    AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.ivPlaying.getDrawable();
                    animationDrawable.setOneShot(false);//是否只播放一次
                    animationDrawable.start();

                } else {
                    viewHolder.ivPlaying.setImageResource(2130837560);
                }

            } else {
                viewHolder.tvArtist.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
                viewHolder.tvName.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
                viewHolder.ivAdd.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
                viewHolder.ivDelete.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
                viewHolder.ivPlaying.setVisibility(View.GONE);
                viewHolder.tvIndex.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public BaseKuwoAdapter.BaseKuwoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the layout parameters on the row layout's root are not
        // applied against the RecyclerView.
        return new MusicDownloadingAdapter$MusicDownloadingViewHolder(View.inflate(context, 2130968611, null));
    }

    /**
     * One listener serves every add and delete view. It parses the tag back to a position; a
     * missing or non-numeric tag (a null tag becomes "null") leaves -1, so nothing fires. The view
     * id picks the callback, and a null listener is skipped.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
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
                    // 喜欢
                    case 2131427499:
                        if (onItemLikeListener != null) {
                            onItemLikeListener.onItemLike(MusicDownloadingAdapter.this, index);
                        }
                        break;
                    // 删除
                    case 2131427500:
                        if (onItemDeleteListener != null) {
                            onItemDeleteListener.onItemDelete(MusicDownloadingAdapter.this, index);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Refreshes every row from the current list without reloading from the managers.
     */
    public void update() {
        notifyDataSetChanged();
    }

    /**
     * null rebuilds everything. A task still in the manager's list is refreshed in place when the
     * adapter row at its index already holds it, since tasks lead the list. Otherwise a full
     * rebuild runs.
     */
    public void update(DownloadTask task) {
        if (task == null) {
            initData();
            notifyDataSetChanged();
        } else {
            int position = ModMgr.getDownloadMgr().getAllTasks().indexOf(task);
            // E.g. tasks [A, B]: an update for B while row 1 still holds B only redraws row 1;
            // once B has left the manager, indexOf gives -1 and the list is rebuilt.
            if (position > -1 && position < downloadMusicBeans.size()
                    && getItem(position).isDownloading() && task.equals(getItem(position).getTask())) {
                notifyItemChanged(position);
            } else {
                initData();
                notifyDataSetChanged();
            }
        }
    }


    /**
     * position is the adapter index read from the row's tag, valid only until the list is next
     * rebuilt.
     */
    public interface OnItemLikeListener {
        void onItemLike(MusicDownloadingAdapter adapter, int position);
    }

    public interface OnItemDeleteListener {
        void onItemDelete(MusicDownloadingAdapter adapter, int position);
    }
}
