/*
 * Shows Music items as song rows, with like, download-state and delete buttons that the owner
 * turns on per list. Each bind stores the row position in those buttons' tags and routes their
 * clicks through one shared listener. That listener parses the tag back and calls the matching
 * callback with the position. Rows are colored by state: disabled, now playing (with an animated
 * or still icon depending on player status), or normal. update replaces the list and records the
 * ListType, which decides the source value written onto each item as it is bound.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.MusicListUtils;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.service.PlayProxy;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends BaseKuwoAdapter {
    /**
     * Set only by update. While it is null, bind leaves each item's source unchanged.
     */
    protected ListType listType;
    private Context context;
    /**
     * Callbacks are optional; while one is null, clicks on its button do nothing.
     */
    MusicAdapter.OnDownLoadListener onDownLoadListener;
    MusicAdapter.OnItemDeleteListener onItemDeleteListener;
    MusicAdapter.OnItemLikeListener onItemLikeListener;
    private MusicAdapter.OnPlaySingleListener onPlaySingleListener;
    private List muscis = new ArrayList();
    /**
     * These switches are read at each bind, and their setters do not redraw, so a change shows
     * only after the next refresh.
     */
    private boolean isShowLike = false;
    private boolean isShowDownloadState = false;
    private boolean isShowDelete = false;
    private boolean isShowPlayingState = true;
    private View.OnClickListener _OnClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            // Stays -1 when the tag is missing or not a number, since a null tag becomes the text
            // "null" and fails to parse, so such clicks are ignored.
            int i = -1;
            try {
                i = Integer.parseInt(view.getTag() + "");
            } catch (NumberFormatException e) {
            }
            if (i > -1) {
                // Dispatches on which button was clicked; any other view id falls to default and
                // does nothing.
                switch (view.getId()) {
                    case R.id.iv_like /*2131427502*/:
                        if (MusicAdapter.this.onItemLikeListener != null) {
                            MusicAdapter.this.onItemLikeListener.onItemLike(MusicAdapter.this, i);
                        }
                        break;
                    case R.id.tv_downloadstate /*2131427447*/:
                        if (MusicAdapter.this.onDownLoadListener != null) {
                            MusicAdapter.this.onDownLoadListener.onDownload(MusicAdapter.this, i);
                        }
                        break;
                    case R.id.iv_delete /*2131427500*/:
                        if (MusicAdapter.this.onItemDeleteListener != null) {
                            MusicAdapter.this.onItemDeleteListener.onItemDelete(MusicAdapter.this, i);
                        }
                        break;
                    default:
                }
            }
        }
    };

    public MusicAdapter(Context context) {
        this.context = context;
    }

    /**
     * Applies one color to all five text views, overriding the skin colors the holder set at
     * creation.
     */
    private void setTextColor(MusicAdapter$MusicViewHolder musicViewHolder, int i) {
        musicViewHolder.tvArtist.setTextColor(i);
        musicViewHolder.tvSongName.setTextColor(i);
        musicViewHolder.ivLike.setTextColor(i);
        musicViewHolder.ivDownloadstate.setTextColor(i);
        musicViewHolder.ivDelete.setTextColor(i);
    }

    /**
     * A null list is treated as empty, so the call still redraws.
     */
    public void add(List list) {
        if (list == null) {
            list = new ArrayList();
        }
        this.muscis.addAll(list);
        notifyDataSetChanged();
    }

    public Music getItem(int i) {
        return (Music) this.muscis.get(i);
    }

    public int getItemCount() {
        return this.muscis.size();
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show after the next redraw.
     */
    public List getMuscis() {
        return this.muscis;
    }

    public void onBindViewHolder(BaseKuwoAdapter.BaseKuwoViewHolder baseKuwoViewHolder, int i) {
        super.onBindViewHolder(baseKuwoViewHolder, i);
        MusicAdapter$MusicViewHolder musicViewHolder = (MusicAdapter$MusicViewHolder) baseKuwoViewHolder;
        Music item = getItem(i);
        // Writes source onto the list's own item, not a copy; list types not named below leave
        // source untouched.
        if (this.listType != null) {
            switch (this.listType) {
                case LIST_LOCAL_PATH:
                case LIST_LOCAL_ARTIST:
                case LIST_LOCAL_DISK:
                    item.source = SourceType.LOCAL.getValue();
                    break;
                case LIST_MY_FAVORITE:
                    item.source = SourceType.LIKE.getValue();
                    break;
                case LIST_RECENTLY_PLAY:
                    item.source = SourceType.RECENT.getValue();
                    break;
                case LIST_DOWNLOAD_FINISHED:
                case LIST_DOWNLOAD_UNFINISHED:
                    item.source = SourceType.DOWNLOAD.getValue();
                    break;
            }
        }
        // Positions are stored as strings and parsed back by _OnClickListener. Tags are rewritten
        // at every bind, so a recycled row reports its current position.
        musicViewHolder.ivDelete.setTag(i + "");
        musicViewHolder.ivLike.setTag(i + "");
        musicViewHolder.ivDownloadstate.setTag(i + "");
        musicViewHolder.ivDelete.setOnClickListener(this._OnClickListener);
        musicViewHolder.ivLike.setOnClickListener(this._OnClickListener);
        musicViewHolder.ivDownloadstate.setOnClickListener(this._OnClickListener);
        AnimationDrawable animationDrawable;
        PlayProxy.Status status;
        // Playing state is read from the player at bind time, so the highlight moves only when the
        // list is redrawn.
        Music music = ModMgr.getPlayControl().getNowPlayingMusic();
        // Disabled wins over playing: a disabled item gets its own color and no icon, even if it
        // is the song now playing.
        if (!item.isDisabled()) {
            if (item.isSameMusic(music) && this.isShowPlayingState) {
                setTextColor(musicViewHolder, SkinMgr.getInstance().getColor2(2131296318));
                musicViewHolder.ivPlaying.setVisibility(View.VISIBLE);
                status = ModMgr.getPlayControl().getStatus();
                // PLAYING and BUFFERING both show the looping animation; any other status shows a
                // still image.
                if (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING) {
                    musicViewHolder.ivPlaying.setImageResource(2130837507);
                    // The cast holds only if that drawable resource is an animation.
                    // setOneShot(false) makes it repeat until the image is replaced.
                    animationDrawable = (AnimationDrawable) musicViewHolder.ivPlaying.getDrawable();
                    animationDrawable.setOneShot(false);
                    animationDrawable.start();
                } else {
                    musicViewHolder.ivPlaying.setImageResource(2130837560);
                }
            } else {
                setTextColor(musicViewHolder, SkinMgr.getInstance().getColor2(2131296312));
                musicViewHolder.ivPlaying.setVisibility(View.INVISIBLE);
            }
        } else {
            setTextColor(musicViewHolder, SkinMgr.getInstance().getColor2(2131296320));
            musicViewHolder.ivPlaying.setVisibility(View.INVISIBLE);
        }
        musicViewHolder.tvArtist.setText(item.artist);
        musicViewHolder.tvSongName.setText(item.name);
        // Hidden first, then shown only for non-local files when download state is on. The text is
        // picked from three cases in order: downloaded or local, can download, otherwise.
        musicViewHolder.ivDownloadstate.setVisibility(View.GONE);
        if (this.isShowDownloadState && !item.isLocalFile()) {
            musicViewHolder.ivDownloadstate.setVisibility(View.VISIBLE);
            if (MusicListUtils.isDownloadedOrLocal(item)) {
                musicViewHolder.ivDownloadstate.setText(2131165237);
            } else if (item == null || item.canDownload()) {
                musicViewHolder.ivDownloadstate.setText(2131165234);
            } else {
                musicViewHolder.ivDownloadstate.setText(2131165236);
            }
        }
        if (this.isShowLike) {
            musicViewHolder.ivLike.setVisibility(View.VISIBLE);
        } else {
            musicViewHolder.ivLike.setVisibility(View.GONE);
        }
        // Hidden first, so a recycled row never keeps a visible delete button from its previous
        // use.
        musicViewHolder.ivDelete.setVisibility(View.GONE);
        if (this.isShowDelete) {
            musicViewHolder.ivDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The layout is chosen by DeviceUtils.isVertical when the holder is created, so existing
     * holders keep their layout; the view type argument is not used.
     */
    public MusicAdapter$MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (DeviceUtils.isVertical()) {
            return new MusicAdapter$MusicViewHolder(View.inflate(this.context, 2130968613, null));
        }
        return new MusicAdapter$MusicViewHolder(View.inflate(this.context, 2130968612, null));
    }

    public void setOnDownLoadListener(MusicAdapter.OnDownLoadListener onDownLoadListener) {
        this.onDownLoadListener = onDownLoadListener;
    }

    public void setOnItemDeleteListener(MusicAdapter.OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    public void setOnItemLikeListener(MusicAdapter.OnItemLikeListener onItemLikeListener) {
        this.onItemLikeListener = onItemLikeListener;
    }

    public void setOnPlaySingleListener(MusicAdapter.OnPlaySingleListener onPlaySingleListener) {
        this.onPlaySingleListener = onPlaySingleListener;
    }

    /**
     * None of these setters redraw, so call notifyDataSetChanged or update afterwards for the
     * change to show.
     */
    public void setShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
    }

    public void setShowDownloadState(boolean isShowDownloadState) {
        this.isShowDownloadState = isShowDownloadState;
    }

    public void setShowLike(boolean isShowLike) {
        this.isShowLike = isShowLike;
    }

    public void showPlayingState(boolean isShowPlayingState) {
        this.isShowPlayingState = isShowPlayingState;
    }

    /**
     * Keeps the caller's list itself, so later add calls append to it. The list type recorded here
     * decides the source written at each bind.
     */
    public void update(List list, ListType listType) {
        this.muscis = list;
        notifyDataSetChanged();
        this.listType = listType;
    }

    /**
     * Each callback receives this adapter and the position parsed from the clicked button's tag;
     * getItem on the adapter reaches the song.
     */
    public interface OnItemLikeListener {
        void onItemLike(MusicAdapter adapter, int position);
    }

    public interface OnDownLoadListener {
        void onDownload(MusicAdapter adapter, int position);
    }

    public interface OnItemDeleteListener {
        void onItemDelete(MusicAdapter adapter, int position);
    }

    public interface OnPlaySingleListener {
        void onPlaySingle(MusicAdapter adapter, int position);
    }
}
