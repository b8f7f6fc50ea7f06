/*
 * Feeds tiles for a mixed list of BaseQukuItem entries. Each tile gets a square cover frame sized
 * from the screen, the item's name, and a Glide-loaded cover whose load also feeds a GlidePalette
 * listener with the background view. Radio items use a separate play button from other items, and
 * the button's icon reflects whether the item matches what play control is playing now.
 * setBaseQukuItems appends items and builds the image options, and setUpdate redraws the tiles
 * when the play state changes.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.RadioInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.GlideRoundTransform;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.palette.GlidePalette;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.mod.skin.SkinPack;
import cn.zenrevik.service.PlayProxy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class OnlineRootAdapter extends BaseKuwoAdapter {
    OnlineRootAdapter.OnPlayClickListener onPlayClickListener;
    private RequestOptions options;
    private View parent = null;
    private List baseQukuItems = new ArrayList();
    private Context context;
    /**
     * Edge length in pixels of every square cover frame, fixed in the constructor and applied to
     * each row in onBindViewHolder.
     */
    private int with;

    public OnlineRootAdapter(Context context) {
        this.context = context;
        // cover size: a third of the screen height when vertical, else half of the space left beside the margins
        if (DeviceUtils.HEIGHT <= 0 || DeviceUtils.WIDTH <= 0) {
            this.with = context.getResources().getDimensionPixelOffset(2131100773);
        } else if (DeviceUtils.isVertical()) {
            // Example: a height of 1920 gives (1920 - 40) / 3 = 626, with the fraction dropped by
            // integer division.
            this.with = (DeviceUtils.HEIGHT - 40) / 3;
        } else {
            // Example with a height of 720 and dimensions of 60, 80 and 20: 720 - 60 - 80 - 40 =
            // 540, which the next line halves to 270.
            this.with = ((DeviceUtils.HEIGHT - context.getResources().getDimensionPixelSize(2131101699)) - context.getResources().getDimensionPixelSize(2131100370)) - (context.getResources().getDimensionPixelSize(2131101071) * 2);
            this.with /= 2;
        }
    }

    public BaseQukuItem getItem(int i) {
        return (BaseQukuItem) this.baseQukuItems.get(i);
    }

    public int getItemCount() {
        return this.baseQukuItems.size();
    }

    /**
     * Appends rather than replaces, so calling it twice with the same list shows each item twice.
     * options is created here, and this is also the only place rows are added, so no row can be
     * bound while options is still null.
     */
    public void setBaseQukuItems(List<BaseQukuItem> myItemsMain) {
        this.baseQukuItems.addAll(myItemsMain);
        this.options = new RequestOptions().placeholder(2130837638).error(2130837638).transform(new GlideRoundTransform(this.context, this.context.getResources().getDimensionPixelOffset(2131100203)));
        notifyDataSetChanged();
    }

    public void setOnPlayClickListener(OnlineRootAdapter.OnPlayClickListener onPlayClickListener) {
        this.onPlayClickListener = onPlayClickListener;
    }

    public OnlineRootAdapter$BaseQukuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OnlineRootAdapter$BaseQukuViewHolder(LayoutInflater.from(this.context).inflate(2130968604, parent, false));
    }

    public void onBindViewHolder(BaseKuwoAdapter.BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        OnlineRootAdapter$BaseQukuViewHolder quKuViewHolder = (OnlineRootAdapter$BaseQukuViewHolder) holder;
        BaseQukuItem item = getItem(position);
        int i = 0;
        SkinPack currentSkin = SkinMgr.getInstance().getCurrentSkin();
        // Only a present skin whose type is not 1 gets the skin drawable as frame background and,
        // just below, a padding from a dimension. Otherwise the padding is 0 and the cover fills
        // the frame. If getting or casting the drawable fails, the error is printed and the frame
        // keeps the background it had.
        if (!(currentSkin == null || currentSkin.getType() == 1)) {
            try {
                quKuViewHolder.layoutCover.setBackground((BitmapDrawable) SkinMgr.getInstance().getDrawable2(2130837790));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (currentSkin != null && currentSkin.getType() != 1) {
            i = this.context.getResources().getDimensionPixelOffset(2131100346);
        }
        // The frame is forced square at the width computed in the constructor. The cast needs the
        // frame's layout params to be LinearLayout params.
        android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) quKuViewHolder.layoutCover.getLayoutParams();
        layoutParams.width = this.with;
        layoutParams.height = this.with;
        quKuViewHolder.layoutCover.setLayoutParams(layoutParams);
        quKuViewHolder.layoutCover.setPadding(i, i, i, i);
        // RadioInfo items show ivPlayRadio and hide ivPlay, and all other items do the reverse, so
        // only one play button is visible per tile.
        boolean z = item instanceof RadioInfo;
        ImageView imageView = quKuViewHolder.imageCover;
        if (z) {
            quKuViewHolder.ivPlay.setVisibility(View.GONE);
            quKuViewHolder.ivPlayRadio.setVisibility(View.VISIBLE);
        } else {
            quKuViewHolder.ivPlay.setVisibility(View.VISIBLE);
            quKuViewHolder.ivPlayRadio.setVisibility(View.GONE);
        }
        boolean isPlayCurrent = false;
        MusicList currList = ModMgr.getPlayControl().getNowPlayingList();
        long id = item.getId();
        // With a radio list playing, the item matches only if its id equals the list's radio id;
        // for other lists the check goes to PlayMusicHelper. With no list, no item counts as
        // current.
        if (currList != null) {
            if (currList.getType() == ListType.LIST_RADIO) {
                isPlayCurrent = id == currList.getRadioId();
            } else {
                isPlayCurrent = PlayMusicHelper.isPlayCurrent(id);
            }
        }
        // Only a current item whose playback is PLAYING or BUFFERING gets the active icon. Any
        // other current item and every non-current item get the idle icon, so recycled tiles never
        // keep a stale active icon.
        if (isPlayCurrent) {
            PlayProxy.Status playStatus = ModMgr.getPlayControl().getStatus();
            if (playStatus == PlayProxy.Status.PLAYING || playStatus == PlayProxy.Status.BUFFERING) {
                if (z) {
                    quKuViewHolder.ivPlayRadio.setImageResource(2130837602);
                } else {
                    quKuViewHolder.ivPlay.setImageResource(2130837609);
                }
            } else if (z) {
                quKuViewHolder.ivPlayRadio.setImageResource(2130837599);
            } else {
                quKuViewHolder.ivPlay.setImageResource(2130837608);
            }
        } else if (z) {
            quKuViewHolder.ivPlayRadio.setImageResource(2130837599);
        } else {
            quKuViewHolder.ivPlay.setImageResource(2130837608);
        }
        quKuViewHolder.ivPlay.setTag(Integer.valueOf(position));
        quKuViewHolder.ivPlay.setOnClickListener(new OnlineRootPlayClickListener(this, item));
        quKuViewHolder.ivPlayRadio.setTag(Integer.valueOf(position));
        quKuViewHolder.ivPlayRadio.setOnClickListener(new OnlineRootPlayClickListener(this, item));
        quKuViewHolder.textName.setText(item.getName());
        final String image = item.getImageUrl();
        Glide.with(this.context).load(image).apply(this.options).listener(GlidePalette.create(image).setDefaultResource(0).withView(quKuViewHolder.background_relative).setFlag(false)).into(imageView);
    }

    public void setUpdate(boolean isPlaying) {
        if (isPlaying) {
            Music currentMusic = ModMgr.getPlayControl().getNowPlayingMusic();
            if (currentMusic != null) {
                // Refreshes every row, so the old and new playing icons both update. With no
                // track, nothing is refreshed.
                notifyDataSetChanged();
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * isPlaying tells whether the tapped item is the one loaded in play control now.
     */
    public interface OnPlayClickListener {
        void onPlayClick(OnlineRootAdapter adapter, int position, boolean isPlaying);
    }
}
