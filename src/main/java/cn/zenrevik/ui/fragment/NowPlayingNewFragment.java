/*
 * Runs the full-screen now-playing screen: cover art tinted by a palette color, title and artist,
 * transport buttons, a seek bar with the current and next lyric lines, quality and effect entries,
 * and, on vertical devices, a playlist panel that slides in and out. The constructor picks a
 * layout from the screen orientation and from whether the current list is empty or a radio list.
 * onViewCreated binds the views, starts a 500-tick KwTimer that refreshes progress, mode and
 * lyrics, and attaches the list, lyrics and playback observers. Those observer callbacks then call
 * updateName, updateIcon, showLoading, setCover and scrollToMusic, which share the musicList,
 * music and bshowloading fields. onDestroyView detaches the observers and stops the timer.
 */
package cn.zenrevik.ui.fragment;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;
import cn.zenrevik.base.uilib.loadview.LoadView;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.GlideRoundTransform;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.base.util.MusicListUtils;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.base.util.QualityUtils;
import cn.zenrevik.base.util.RootItemView;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.base.util.ViewChangeAnimationUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.ListObserver;
import cn.zenrevik.core.observers.ext.LyricsObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.lyric.LyricsDefine.DownloadStatus;
import cn.zenrevik.mod.playcontrol.ScrollToMusicHandler.OnScrollMusicListener;
import cn.zenrevik.mod.seekbar.IndicatorSeekBar;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.mod.skin.SkinPack;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.NowPlayingAdapter;
import cn.zenrevik.ui.dialog.DialogUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class NowPlayingNewFragment extends BaseKuwoFragment implements OnScrollMusicListener, FullScreenFragmentInterface  {

    /**
     * Shows the play or pause drawable depending on playback status, and trades places with
     * lvLoading when showLoading switches.
     */
    ImageView iv_play_pause;

    private ImageView iv_pre;

    private ImageView iv_next;

    private ImageView ivCover;

    /**
     * The loading indicator that showLoading animates in place of iv_play_pause.
     */
    private LoadView lvLoading;

    private TextView tv_song_name;

    private TextView tv_song_artist;

    /**
     * Its max, progress and secondary progress are rewritten from the play control on every timer
     * tick in updateDurationBtn.
     */
    private IndicatorSeekBar seekBar = null;

    /**
     * Created and started in onViewCreated and stopped in onDestroyView; each tick calls
     * updateDurationBtn.
     */
    KwTimer timer = null;

    /**
     * Loading state last applied by showLoading. A call with the same value does nothing, so
     * repeated buffering callbacks do not restart the animation.
     */
    boolean bshowloading = false;

    /**
     * Glide options for the cover (placeholder, error image, rounded corners). They are built in
     * onViewCreated, so setCover(Bitmap) must not run before that.
     */
    private RequestOptions options;

    private TextView ivLike;

    private TextView iv_mode;

    private TextView iv_back;

    private TextView iv_add;

    private TextView ivDownload;

    private TextView tv_quality;

    private TextView tv_effect;

    /**
     * Receives the lyric line at the current progress; play_lower1 receives the following line.
     */
    private TextView play_lower;

    private TextView play_lower1;

    private TextView iv_playList;

    private TextView tv_close_playList;

    private View effect;

    private View quality;

    /**
     * Stays null unless the list was a non-empty, non-radio list when the view was created, which
     * is why most users check it for null.
     */
    NowPlayingAdapter musiclistAdapter = null;

    private RecyclerView rvPlayList;

    /**
     * Read when the fragment object is constructed, so the constructor's layout choice sees the
     * list as it is at that moment. It is reassigned later by the list observer, by playlist item
     * clicks and on every timer tick.
     */
    MusicList musicList = ModMgr.getPlayControl().getNowPlayingList();

    /**
     * The song last fetched by updateIcon or updateName. The pause, continue and real-play
     * callbacks check it before refreshing the adapter.
     */
    Music music;

    /**
     * The most recent loading switch animation, kept so that showLoading can finish it before
     * starting the next one.
     */
    private ValueAnimator animator = null;

    /**
     * Set in onViewCreated to true when a skin pack exists whose type is not 1. While it is true,
     * the background is never recolored from the cover.
     */
    private boolean isDefautSkin = false;

    SkinPack skinPack = SkinMgr.getInstance().getCurrentSkin();

    /**
     * Background view that setCover tints with the cover's vibrant color or with the RootItemView
     * fallback color.
     */
    View bg;

    /**
     * Playlist panel that exists only in the vertical layout; showOrHidePlayList slides it by
     * changing translationY.
     */
    View playlistLayout;

    /**
     * Refills the adapter with the scrolled list. If the index is valid it scrolls there smoothly;
     * a negative index or a missing RecyclerView only refreshes the title.
     */
    @Override
    public void onScrollMusic(Music music, List playList, int index) {
        musiclistAdapter.update(playList);
        if (index >= 0 && rvPlayList != null) {
            rvPlayList.smoothScrollToPosition(index);
        } else {
            updateName();
        }
    }

    /**
     * A list counts as radio-like when it is null, of radio type, or empty. Vertical devices use
     * one layout in every case and only flag isRadioPage. Landscape picks the radio layout for a
     * radio-like list and the horizontal layout otherwise. The isRadioPage written here survives
     * because field initializers run before the constructor body.
     */
    public NowPlayingNewFragment() {
        if (DeviceUtils.isVertical()) {
            setLayoutContentId(R.layout.fragment_nowplaying);
            if (musicList == null || musicList.getType() == ListType.LIST_RADIO || musicList.size() <= 0) {
                isRadioPage = true;
            }
        } else {
            if (musicList == null || musicList.getType() == ListType.LIST_RADIO || musicList.size() <= 0) {
                setLayoutContentId(R.layout.fragment_nowplaying_radio);
                isRadioPage = true;
            } else {
                setLayoutContentId(R.layout.fragment_nowplaying_h);
            }
        }
    }

    /**
     * Glide always receives the bitmap, including null, so the placeholder or error image from
     * options covers missing art. The background color is derived separately, and only when the
     * skin permits.
     */
    private void setCover(Bitmap bitmap) {
        Glide.with(this)
                .load(bitmap)
                .apply(options)
                .into(ivCover);
        // Palette.from needs a readable bitmap. A null or recycled bitmap goes straight to the
        // fallback color instead.
        if (bitmap != null && !bitmap.isRecycled()) {
            if(!isDefautSkin) {
                // Generation is asynchronous, so bg changes color some time after the cover image
                // is set.
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette p) {
                        // Every branch below overwrites this value: the vibrant swatch's RGB when
                        // one exists, otherwise RootItemView.getColor().
                        int color = 0;
                        if (p != null) {
                            Palette.Swatch swatch = p.getVibrantSwatch();
                            if (swatch != null) {
                                color = swatch.getRgb();
                            } else {
                                color = RootItemView.getColor();
                                LogMgr.e("palettetest","获取主题色失败");
                            }
                        } else {
                            color = RootItemView.getColor();
                            LogMgr.e("palettetest","获取主题色失败");
                        }
                        bg.setBackgroundColor(color);
                    }
                });
            }
        } else {
            if (!isDefautSkin) {
                bg.setBackgroundColor(RootItemView.getColor());
            }
        }
    }

    /**
     * Any status other than SUCCESS, including null, skips Glide and shows the cd_play drawable
     * with the fallback background color.
     */
    final void setCover(DownloadStatus status, Bitmap bitmap) {
        if (status != null && status == DownloadStatus.SUCCESS) {
            setCover(bitmap);
        } else {
            ivCover.setImageResource(R.drawable.cd_play);
            if (!isDefautSkin) {
                bg.setBackgroundColor(RootItemView.getColor());
            }
        }
    }

    /**
     * Refreshes the favorite, download and play/pause icons from the play control's current song
     * and status. The favorite and download parts are skipped when no song is playing.
     */
    final void updateIcon() {
        music = ModMgr.getPlayControl().getNowPlayMusic();
        if (music != null) {
            ivLike.setEnabled(music != null);
            if (ivLike != null) {
                if (MusicListUtils.isFavorite(music)) {
                    ivLike.setText(R.string.font_favorite);
                    ivLike.setTextColor(SkinMgr.getInstance().getColor2(2131296318));
                } else {
                    ivLike.setText(R.string.font_notfavorite);
                    ivLike.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_samll_text_color));
                }
            }

            if (ivDownload != null) {

                // Downloading is enabled only for songs with a positive rid. The text below picks
                // one of three states: downloaded or local, downloadable, or not downloadable.
                ivDownload.setEnabled(music != null && music.rid > 0);

                if (MusicListUtils.isDownloadedOrLocal(music)) {
                    ivDownload.setText(R.string.font_downloaded);
                } else {
                    if (music != null && music.canDownload()) {
                        ivDownload.setText(R.string.font_downloadEnable);
                    } else {
                        ivDownload.setText(R.string.font_notDownload);
                    }
                }
            }

            // Songs with downloading disabled get the dimmed text color, whatever state text was
            // chosen above.
            if (music.isDownloadDisabled()){
                ivDownload.setTextColor(SkinMgr.getInstance().getColor2(R.color.text_color_b_d));
            }
        }

        Status status = ModMgr.getPlayControl().getStatus();
        // BUFFERING is grouped with the stopped states here, so the button shows play while a song
        // buffers; PLAYING and any other status show pause.
        if (status == Status.INIT
                || status == Status.BUFFERING
                || status == Status.STOP
                || status == Status.PAUSE) {
            iv_play_pause.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.nowplaying_iv_play));
        } else {
            iv_play_pause.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.nowplaying_iv_pause));
        }
    }

    /**
     * Maps the quality code from QualityUtils to a short label, with 0 meaning automatic and 1 to
     * 4 rising quality. A code outside 0..4 leaves the previous label unchanged.
     */
    final void setMusicQualityText() {
        Music unionMusic = ModMgr.getPlayControl().getNowPlayMusic();
        int quality = QualityUtils.curPlayQuality(unionMusic);
        switch (quality) {
            case 1:
                tv_quality.setText("流畅");
                break;
            case 2:
                tv_quality.setText("高品");
                break;
            case 3:
                tv_quality.setText("超品");
                break;
            case 4:
                tv_quality.setText("无损");
                break;
            case 0:
                tv_quality.setText("自动");
                break;
        }
    }

    /**
     * Vertical layouts put the name and the artist in separate views. Landscape joins them into
     * one spanned string in tv_song_name. Nothing changes when no song is playing.
     */
    final void updateName() {
        music = ModMgr.getPlayControl().getNowPlayMusic();
        if (music != null) {
            if(DeviceUtils.isVertical()) {
                tv_song_name.setText(music.name);
                tv_song_name.setFocusable(true);
                tv_song_name.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_text_color));
                tv_song_artist.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_classic_text_center));
                tv_song_artist.setText(music.artist);
            } else {
                // Example: name "Abc" and artist "Xy" give "Abc - Xy" (length 8). Characters 0..3
                // get the main color and bold; 3..8, including the " - " separator, get the
                // secondary color and normal weight.
                String songname = music.name + " - " + music.artist;
                SpannableString spannableString = new SpannableString(songname);
                ForegroundColorSpan span1 = new ForegroundColorSpan(SkinMgr.getInstance().getColor2(R.color.skin_main_text_color));
                ForegroundColorSpan span2 = new ForegroundColorSpan(SkinMgr.getInstance().getColor2(R.color.skin_classic_text_center));
                spannableString.setSpan(span1, 0, music.name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(span2, music.name.length(), songname.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                StyleSpan styleSpan1 = new StyleSpan(Typeface.BOLD);
                StyleSpan styleSpan2 = new StyleSpan(Typeface.NORMAL);
                spannableString.setSpan(styleSpan1, 0, music.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(styleSpan2, music.name.length(), songname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tv_song_name.setText(spannableString);
                tv_song_name.setFocusable(true);
            }
        }
    }

    /**
     * end() rather than cancel() jumps the running switch to its final state, so the views are
     * settled before the opposite switch starts.
     */
    private void endLastAnimatorIfNeeded() {
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    /**
     * Jumps without animation to the song's position in musicList. It does nothing for radio
     * pages, where the adapter is null, or when the song is not in the list.
     */
    final void scrollToMusic(Music music) {
        if (music != null && musiclistAdapter != null) {
            int index = this.musicList.indexOf(music);
            if (index >= 0 && rvPlayList != null) {
                rvPlayList.getLayoutManager().scrollToPosition(index);
            }
        }
    }

    /**
     * Radio pages ignore cover updates and keep their initial cover.
     */
    private LyricsObserver lyricsObserver = new LyricsObserver() {
        @Override
        public void IPlayControlObserver_CoverUpdate(DownloadStatus status, Bitmap bmp) {
            if (isRadioPage) {
                return;
            }

            setCover(status, bmp);
        }
    };

    /**
     * On any list change it reloads the playing list into the adapter, then refreshes the icons
     * because favorite or download state may have changed.
     */
    private ListObserver listObserver = new ListObserver() {
        @Override
        public void IListObserver_updateMusic(String list_id, List changeList, List currentList) {
            if (musiclistAdapter != null) {
                musicList = ModMgr.getPlayControl().getNowPlayingList();
                musiclistAdapter.update(musicList);
            }
            updateIcon();
        }

    };

    /**
     * Keeps the controls in step with playback. Play shows the loading indicator, and RealPlay,
     * buffering finish, pause, stop or failure hides it again.
     */
    private PlayControlObserver playControlObserver = new PlayControlObserver() {
        @Override
        public void IPlayControlObserver_Play(Music music) {
            updateName();
            // The spinner stays up from here until RealPlay or one of the other hiding callbacks
            // arrives.
            showLoading(true);
            setMusicQualityText();
            scrollToMusic(music);
        }

        @Override
        public void IPlayControlObserver_Pause() {
            showLoading(false);

            iv_play_pause.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.nowplaying_iv_play));

            // Rebinds the list rows so they reflect the new playback state.
            if (music != null && musiclistAdapter != null) {
                musiclistAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void IPlayControlObserver_Continue() {
            super.IPlayControlObserver_Continue();

            iv_play_pause.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.nowplaying_iv_pause));

            if (music != null && musiclistAdapter != null) {
                musiclistAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void IPlayControlObserver_PlayStop(boolean isLocal) {
            updateName();

            showLoading(false);

            iv_play_pause.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.nowplaying_iv_play));
        }

        @Override
        public void IPlayControlObserver_WaitForBuffering() {

            showLoading(true);
        }

        @Override
        public void IPlayControlObserver_WaitForBufferingFinish() {

            showLoading(false);
        }

        // Hides the spinner and refreshes the icons so that the play/pause button matches the
        // status after the failure.
        @Override
        public void IPlayControlObserver_PlayFailed(ErrorCode error, boolean isNext) {
            showLoading(false);
            updateIcon();
        }

        @Override
        public void IPlayControlObserver_ReadyPlay(Music music) {
            updateName();
        }

        // Called when audio actually starts, which is when the pause icon replaces the spinner.
        @Override
        public void IPlayControlObserver_RealPlay(Music music) {
            showLoading(false);

            iv_play_pause.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.nowplaying_iv_pause));
            if (music != null && musiclistAdapter != null) {
                musiclistAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Detaches exactly the three observers attached in onViewCreated and stops the timer, so no
     * callback or tick reaches the released views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LYRICS, lyricsObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);

        timer.stop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cover view is looked up first because the skin check below pads it.
        ivCover = (ImageView) view.findViewById(R.id.iv_cd);

        // isDefautSkin must be set before setCover runs below, because it decides whether the
        // palette color is applied.
        isDefautSkin = skinPack != null && skinPack.getType() != 1;

        if (isDefautSkin) {
            view.findViewById(R.id.top_center_ll).setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.colorfulbg));
            view.findViewById(R.id.top_ll).setBackground(null);
            // Pads the cover on all sides by a dimension taken from the font resources.
            int sugger = getResources().getDimensionPixelOffset(R.dimen.font_second_level_size);
            ivCover.setPadding(sugger, sugger, sugger, sugger);
        }

        ivCover.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.nowplaying_bg));
        // bg and options must both be assigned before setCover on the next call, which loads
        // through options and colors bg.
        bg = view.findViewById(2131427550);
        options = new RequestOptions().placeholder(R.drawable.cd_play).
                error(R.drawable.cd_loading_play).transform(new GlideRoundTransform(getContext(),
                getResources().getDimensionPixelOffset(R.dimen.cover_album_radius)));

        // Shows whatever cover the lyrics module already holds, since the lyrics observer only
        // reports later updates.
        setCover(ModMgr.getLyricsMgr().getCoverBitmap());

        ivLike = (TextView) view.findViewById(R.id.iv_like);

        ivLike.setOnClickListener(onClickListener);

        iv_next = (ImageView) view.findViewById(R.id.iv_next);
        iv_next.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.nowplaying_iv_next));
        iv_next.setOnClickListener(onClickListener);

        iv_play_pause = (ImageView) view.findViewById(R.id.iv_play_pause);
        iv_play_pause.setOnClickListener(onClickListener);

        iv_pre = (ImageView) view.findViewById(R.id.iv_pre);
        iv_pre.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.nowplaying_iv_pre));

        tv_song_name = (TextView) view.findViewById(R.id.tv_song_name);
        tv_quality = (TextView) view.findViewById(R.id.tv_quality);
        tv_effect = (TextView) view.findViewById(R.id.tv_effect);

        tv_quality.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_text_color));
        tv_effect.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_text_color));

        quality = view.findViewById(R.id.ll_quality);
        quality.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.visual_bg));
        quality.setOnClickListener(onClickListener);

        effect = view.findViewById(R.id.ll_effect);
        effect.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.visual_bg));
        effect.setOnClickListener(onClickListener);

        iv_pre.setOnClickListener(onClickListener);
        iv_mode = (TextView) view.findViewById(R.id.iv_mode);
        iv_mode.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_samll_text_color));
        iv_mode.setOnClickListener(onClickListener);

        seekBar = (IndicatorSeekBar) view.findViewById(R.id.seek_play);

        seekBar.setThumbDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.seekbar_thumb));

        seekBar.setOnSeekChangeListener(new NowPlayingSeekListener(this));

        // Every tick refreshes the progress, mode icon and lyric lines through updateDurationBtn;
        // 500 is the interval given to start.
        timer = new KwTimer(new KwTimer.Listener() {
            @Override
            public void onTimer(KwTimer timer) {
                updateDurationBtn();
            }
        });
        timer.start(500);
        ivDownload = (TextView) view.findViewById(R.id.iv_download);
        ivDownload.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_samll_text_color));
        ivDownload.setOnClickListener(onClickListener);
        iv_add = (TextView) view.findViewById(R.id.iv_add);
        iv_add.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_samll_text_color));
        iv_add.setOnClickListener(onClickListener);

        lvLoading = (LoadView) view.findViewById(R.id.iv_loading);
        // Attached only after the views these observers use have been found; onDestroyView
        // detaches the same three.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LYRICS, lyricsObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);

        iv_back = (TextView) view.findViewById(R.id.iv_back);
        iv_back.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_text_color));
        iv_back.setOnClickListener(onClickListener);

        play_lower = (TextView) view.findViewById(R.id.play_lower);
        play_lower.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_text_color));
        play_lower1 = (TextView) view.findViewById(R.id.play_lower1);
        play_lower1.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_text_color));

        iv_back.setOnClickListener(onClickListener);

        rvPlayList = (RecyclerView) view.findViewById(R.id.play_list);
        rvPlayList.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.play_list));

        // Only the vertical layout has the artist view, the playlist panel and its open and close
        // buttons.
        if (DeviceUtils.isVertical()) {
            tv_song_artist = (TextView) view.findViewById(R.id.tv_song_artist);

            playlistLayout = view.findViewById(R.id.ll_play_list);
            playlistLayout.setBackgroundColor(SkinMgr.getInstance().getColor2(R.color.skin_all_bg));


            tv_close_playList = (TextView) view.findViewById(R.id.tv_close_playlist);
            tv_close_playList.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.play_list));
            tv_close_playList.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_text_color));
            tv_close_playList.setOnClickListener(onClickListener);
            // The panel starts hidden; the playlist button opens it through
            // showOrHidePlayList(true).
            playlistLayout.setVisibility(View.GONE);

            iv_playList = (TextView) view.findViewById(R.id.iv_playlist);
            // Radio pages have no list to show or play mode to cycle, so both buttons are hidden.
            if (isRadioPage) {
                iv_playList.setVisibility(View.GONE);
                iv_mode.setVisibility(View.GONE);
            } else {
                iv_playList.setOnClickListener(onClickListener);
                iv_playList.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_samll_text_color));
            }
        }

        // Same radio-like test as the constructor, re-evaluated now. Without a usable list the
        // RecyclerView is hidden and musiclistAdapter stays null.
        if (musicList != null && musicList.getType() != ListType.LIST_RADIO && musicList.size() > 0) {
            rvPlayList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // 1 is DividerItemDecoration.VERTICAL, matching the vertical LinearLayoutManager.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), 1);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.line_main));
            rvPlayList.addItemDecoration(dividerItemDecoration);
            musiclistAdapter = new NowPlayingAdapter(getContext());
            rvPlayList.setAdapter(musiclistAdapter);
            musiclistAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseKuwoAdapter adapter, int pos) {
                    int pos1 = ModMgr.getPlayControl().getCurrentIndex();
                    musicList = ModMgr.getPlayControl().getNowPlayingList();
                    if (pos1 != pos) {
                        ModMgr.getPlayControl().play(musicList, pos, 0);
                    } else {
                        Status status = ModMgr.getPlayControl().getStatus();
                        if (status == Status.PLAYING || status == Status.BUFFERING) {
                            ModMgr.getPlayControl().pause();
                        } else {
                            ModMgr.getPlayControl().continuePlay();
                        }
                    }

                    adapter.notifyDataSetChanged();
                    if (DeviceUtils.isVertical()) {
                        showOrHidePlayList(false);
                    }
                }
            });
            musiclistAdapter.update(musicList);
        } else {
            rvPlayList.setVisibility(View.GONE);
        }

        // updateIcon and updateName set the music field, so they must run before
        // scrollToMusic(music) reads it.
        updateIcon();
        updateName();
        updateDurationBtn();
        scrollToMusic(music);
        setMusicQualityText();
    }

    /**
     * Shared by every button. The current song is fetched once per click, and next, previous and
     * play/pause show a toast instead of acting when nothing is playing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Music music = ModMgr.getPlayControl().getNowPlayMusic();

            switch (view.getId()) {
                case R.id.iv_back:
                    KwFragmentController.getInstance().back();

                    break;
                case R.id.iv_next:
                    if (ModMgr.getPlayControl().getNowPlayMusic() == null) {
                        ToastUtil.showDefault("暂无播放歌曲");
                        break;
                    }
                    ModMgr.getPlayControl().playNext();
                    break;
                case R.id.iv_pre:
                    if (ModMgr.getPlayControl().getNowPlayMusic() == null) {
                        ToastUtil.showDefault("暂无播放歌曲");
                        break;
                    }
                    ModMgr.getPlayControl().playPre();
                    break;
                case R.id.iv_play_pause:
                    if (ModMgr.getPlayControl().getNowPlayMusic() == null) {
                        ToastUtil.showDefault("暂无播放歌曲");
                        break;
                    }
                    Status status = ModMgr.getPlayControl().getStatus();
                    // Only PLAYING pauses here; any other status, including BUFFERING, calls
                    // continuePlay.
                    boolean playing = status == Status.PLAYING;
                    if (playing) {
                        ModMgr.getPlayControl().pause();
                    } else {
                        ModMgr.getPlayControl().continuePlay();
                    }

                    break;
                case R.id.iv_like:
                    if (music != null) {
                        MusicListUtils.favoriteSong(music);
                    }
                    break;
                case R.id.iv_download:
                    if (music != null) {
                        if (music.isDownloadDisabled()) {
                            ToastUtil.showDefault(getResources().getString(R.string.notsupport_download));
                        } else {
                            MusicListUtils.downloadMusic(getContext(), music);
                        }
                    }
                    break;
                case R.id.iv_mode:
                    // Mode changes are ignored for a null or radio list, where updateDurationBtn
                    // also disables the button.
                    if (musicList == null || musicList.getType() == ListType.LIST_RADIO) {
                        break;
                    }

                    int mode = ModMgr.getPlayControl().getPlayMode();
                    // Cycles through 0..3 and wraps; for example, mode 3 becomes (3 + 1) % 4 = 0.
                    // The new mode also indexes the strtip toast text.
                    mode = (mode + 1) % 4;
                    ModMgr.getPlayControl().setPlayMode(mode);
                    ToastUtil.showDefault(strtip[mode]);

                    break;

                case R.id.iv_add:
                    if (music != null) {
                        DialogUtils.showFavoriteListSelectDialog(getActivity(), "list.temporary", music,
                                new NowPlayingAddToListListener(this, music));
                    }
                    break;

                case R.id.iv_playlist:
                    showOrHidePlayList(true);
                    break;

                case R.id.ll_quality:
                    // Returns without opening the dialog when the helper reports that quality
                    // cannot be set now.
                    if (!PlayMusicHelper.canSetMusicQuality()) {
                        return;
                    }
                    DialogUtils.showListenQualitySelectDialogV2(view.getContext(), view);
                    break;
                case R.id.ll_effect:
                    JumpUtils.jump(11);
                    break;
                case R.id.tv_close_playlist:
                    showOrHidePlayList(false);
                    break;
                // This remaining id sends the whole task to the background without finishing the
                // activity.
                case 2131427580:
                    getActivity().moveTaskToBack(false);
                    break;
            }
        }
    };

    /**
     * Needs both views bound and acts only when the requested state differs from bshowloading. It
     * finishes any running switch, then starts a new one that swaps the loading view and the
     * play/pause button.
     */
    public void showLoading(boolean bloading) {
        if (lvLoading != null && iv_play_pause != null && bshowloading != bloading) {
            bshowloading = bloading;

            if (bshowloading) {
                endLastAnimatorIfNeeded();
                animator = ViewChangeAnimationUtils.animationSwitch(lvLoading, iv_play_pause, false);
            } else {
                endLastAnimatorIfNeeded();
                animator = ViewChangeAnimationUtils.animationSwitch(iv_play_pause, lvLoading, true);
            }
        }
    }

    /**
     * Runs once when the view is created and on every timer tick. It refreshes the mode icon, the
     * seek bar and the two lyric lines, then records the current time with ServiceLogUtils.
     */
    final void updateDurationBtn() {
        int mode = ModMgr.getPlayControl().getPlayMode();

        int strId = -1;

        // radio lists always show mode 3
        if (musicList != null && musicList.getType() == ListType.LIST_RADIO) {
            mode = 3;
        }

        // Modes 0 to 3 map to the repeat, random, circulation and single icons.
        switch (mode) {
            case 0:
                strId = R.string.font_repeat;
                break;
            case 1:
                strId = R.string.font_random;
                break;
            case 2:
                strId = R.string.font_circulation;
                break;

            case 3:
                strId = R.string.font_one;
                break;
            default:
                break;
        }
        iv_mode.setText(strId);
        // The mode button is enabled only for a non-radio list, using the list from before the
        // refresh below.
        if (musicList == null || musicList.getType() == ListType.LIST_RADIO) {
            iv_mode.setEnabled(false);
        } else {
            iv_mode.setEnabled(true);
        }

        // The list is refreshed only after the mode section, so that section sees the previous
        // tick's list.
        musicList = ModMgr.getPlayControl().getNowPlayingList();

        int max = 0;
        int progress = 0;
        int nSocProgress = 0;
        // With no list, max, progress and buffering stay 0, which empties the seek bar.
        if (musicList == null) {
            // 异常情况,播放列表被清空
        } else {
            max = ModMgr.getPlayControl().getDuration();
            progress = ModMgr.getPlayControl().getCurrentPos();
            // Clamps position to duration; for example, a duration of 200000 and a position of
            // 200300 give a progress of 200000.
            progress = (progress > max) ? max : progress;

            nSocProgress = ModMgr.getPlayControl().getBufferingPos();
        }

        //更新seekBar的显示
        seekBar.setMax(max);
        seekBar.setProgress(progress);

        seekBar.setSecondaryProgress(nSocProgress);
        // the lyric line playing now and the next one
        play_lower.setText(ModMgr.getLyricsMgr().getLyricLine(progress, 0));
        play_lower1.setText(ModMgr.getLyricsMgr().getLyricLine(progress, 1));

        ServiceLogUtils.saveRunningTime(System.currentTimeMillis());
    }

    /**
     * Requested panel state, set at the start of each slide; the back key uses it to decide
     * whether to close the panel.
     */
    private boolean isShowPlayList = false;

    private boolean isRadioPage = false;

    /**
     * Slides the vertical playlist panel over 500 with an ease-in-out curve: to translationY 0 to
     * show it, or down by its own height to hide it. Only the show animation gets a listener.
     */
    final void showOrHidePlayList(boolean show) {
        isShowPlayList = show;
        if (show) {

            playlistLayout.animate().translationY(0.0f).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new NowPlayingPlaylistShowListener(this)).start();

        } else {

            playlistLayout.animate().translationY(playlistLayout.getHeight()).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();

        }
    }

    /**
     * Gives the activity's mini play controller back its visibility while this full-screen page is
     * not shown.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        MainActivity.getInstance().playController.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the mini controller and copies its loading state, so the spinner here matches what the
     * user just saw. showLoading ignores a state that is already applied.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        MainActivity.getInstance().playController.setVisibility(View.GONE);
        boolean loading = MainActivity.getInstance().playController.bshowloading;
        if (loading) {
            showLoading(true);
        } else {
            showLoading(false);
        }
    }

    /**
     * While the panel is open, back closes it and consumes the key; otherwise the base class
     * handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowPlayList) {
            showOrHidePlayList(!isShowPlayList);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toast texts indexed by the new play mode 0..3 after a mode click.
     */
    static final String[] strtip = new String[]{"单曲循环", "顺序播放", "循环播放", "随机播放"};
}
