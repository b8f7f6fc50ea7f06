/*
 * Shows a play queue as a list of Music. The list is replaced as a whole by forceUpdate or either
 * update, each followed by a full refresh. Binding compares each song with the play control's
 * current song: that row gets a highlighted background and the playing icon, animated while
 * playing or buffering, and every other row shows its 1-based number.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.service.PlayProxy;

import java.util.ArrayList;
import java.util.List;

public class NowPlayingAdapter extends BaseKuwoAdapter {

    private List musics = new ArrayList();

    private NowPlayingAdapter.OnMusicDeleteListener onMusicDeleteListener;
    private Context context;

    public NowPlayingAdapter(Context context) {
        this.context = context;
    }

    /**
     * null gives an empty list instead of a null one, so getItemCount, which has no null check,
     * still works.
     */
    public void forceUpdate(MusicList musicList) {
        if (musicList == null) {
            musics = new ArrayList();
        } else {
            musics = musicList.toList();
        }
        notifyDataSetChanged();
    }

    @Override
    public Music getItem(int position) {
        return (Music) musics.get(position);
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    @Override
    public void onBindViewHolder(BaseKuwoAdapter.BaseKuwoViewHolder baseViewHolder, int i) {
        super.onBindViewHolder(baseViewHolder, i);
        final NowPlayingAdapter$NowPlayingViewHolder nowPlayingViewHolder = (NowPlayingAdapter$NowPlayingViewHolder) baseViewHolder;
        final Music music = getItem(i);
        // Both branches reset the background, the indicator and icon visibility and the text
        // colours, because holders are reused between the current song and other songs.
        if (music.isSameMusic(ModMgr.getPlayControl().getNowPlayingMusic())) {
            nowPlayingViewHolder.item_nowplaying_bg.setBackgroundResource(2130837725);
            nowPlayingViewHolder.ivIndicator.setVisibility(View.GONE);
            nowPlayingViewHolder.ivNowPlayingAnim.setVisibility(View.VISIBLE);
            //开启动画
            PlayProxy.Status status = ModMgr.getPlayControl().getStatus();
            // Any status other than playing or buffering shows a still image in place of the
            // animation.
            if (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING) {
                nowPlayingViewHolder.ivNowPlayingAnim.setImageResource(2130837507);
                AnimationDrawable animationDrawable = (AnimationDrawable) nowPlayingViewHolder.ivNowPlayingAnim.getDrawable();
                animationDrawable.setOneShot(false);//是否只播放一次
                animationDrawable.start();
            } else {
                nowPlayingViewHolder.ivNowPlayingAnim.setImageResource(2130837560);
            }
            nowPlayingViewHolder.tvSong.setTextColor(SkinMgr.getInstance().getColor2(2131296318));
            nowPlayingViewHolder.tvArtist.setTextColor(SkinMgr.getInstance().getColor2(2131296318));
        } else {
            nowPlayingViewHolder.ivIndicator.setVisibility(View.VISIBLE);
            // Loads the font from assets on each bind of a row that is not the current song.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/din_bold.ttf");
            nowPlayingViewHolder.ivIndicator.setTypeface(typeface);
            // 1-based: position 0 shows "1", with no zero padding.
            nowPlayingViewHolder.ivIndicator.setText((i + 1) + "");
            nowPlayingViewHolder.item_nowplaying_bg.setBackgroundColor(Color.TRANSPARENT);
            nowPlayingViewHolder.ivNowPlayingAnim.setVisibility(View.INVISIBLE);
            nowPlayingViewHolder.tvSong.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
            nowPlayingViewHolder.tvArtist.setTextColor(SkinMgr.getInstance().getColor2(2131296317));
        }
        nowPlayingViewHolder.tvSong.setText(music.name);
        nowPlayingViewHolder.tvArtist.setText(music.artist);
    }


    @Override
    public BaseKuwoAdapter.BaseKuwoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the RecyclerView without attaching, so the row keeps the layout
        // parameters from its XML root.
        return new NowPlayingAdapter$NowPlayingViewHolder(LayoutInflater.from(context).inflate(2130968616, viewGroup, false));
    }

    public void setOnMusicDeleteListener(NowPlayingAdapter.OnMusicDeleteListener onMusicDeleteListener) {
        this.onMusicDeleteListener = onMusicDeleteListener;
    }

    /**
     * Same as forceUpdate, including the null case.
     */
    public void update(MusicList musicList) {
        forceUpdate(musicList);
    }


    /**
     * Stores the given list itself, not a copy; it must not be null, since getItemCount reads its
     * size.
     */
    public void update(List<Music> list) {
        musics = list;
        notifyDataSetChanged();
    }



    public interface OnMusicDeleteListener {
        void onMusicDelete(NowPlayingAdapter adapter, int position);
    }

}
