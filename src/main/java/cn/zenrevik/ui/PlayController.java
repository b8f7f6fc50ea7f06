/*
 * Drives the bottom playback bar: song name, artist, cover, the play/pause and next buttons, a
 * playing-state icon, a loading view, and a sound-effect area that is either a button or a slider
 * row depending on the configured mode. The constructor looks up every view, applies skin colors
 * and drawables, registers three observers with MessageManager and fills the bar from the current
 * play state. Playback events then arrive through the play-control observer, which calls
 * updateName and showLoading. Skin changes arrive through PlayControllerSkinObserver, which calls
 * onUpdateSkin. release must be called when the owner goes away, because the registered observers
 * keep this controller and its views referenced.
 */
package cn.zenrevik.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.uilib.loadview.LoadView;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.base.util.ViewChangeAnimationUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ISkinManagerObserver;
import cn.zenrevik.core.observers.ext.LyricsObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayProxy.Status;

public class PlayController {

    private View layoutPlayController;
    private View toNowPlaying;
    ImageView ivNowPlayingState;
    private ImageView ivCover;
    ImageView ivPlayPause;
    private ImageView ivNext;
    private View ivBackground;
    private TextView tvSongName;
    private TextView tvArtist;
    /**
     * True while the loading view is the one shown in place of the play/pause button. showLoading
     * compares against it, so repeated calls with the same value start no new animation.
     */
    public boolean bshowloading = false;
    private LoadView lvLoading;
    private TextView logo;

    ImageView ivSoundEffect;

    /**
     * Animator from the latest swap between the loading view and the play/pause button, kept so
     * the next swap can end it before starting its own.
     */
    private ValueAnimator animator = null;

    /**
     * Ending a running animator jumps it to its final values, so the next swap starts from a
     * finished state rather than from midway.
     */
    private void endLastAnimatorIfNeeded() {
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    TextView tvEffect;
    private TextView bar_effect_left;
    private ImageView bar_effect_bg;
    private TextView bar_effect_right;
    RelativeLayout control_effect_relative;

    /**
     * Looks up views from the activity, so the activity's content view must already be set. The
     * observer and click-listener fields used below are field initializers, which Java runs before
     * this body even though they are declared further down, so they are non-null when attached.
     * updateName and onUpdateSkin run last because they read the views found above.
     */
    public PlayController(Activity activity) {
        layoutPlayController = activity.findViewById(R.id.layout_play);

        ivBackground = activity.findViewById(R.id.iv_background);

        ivNowPlayingState = (ImageView) activity.findViewById(R.id.iv_now_playing_state);
        ivCover = (ImageView) activity.findViewById(R.id.iv_cover);
        ivPlayPause = (ImageView) activity.findViewById(R.id.iv_play_pause);
        ivNext = (ImageView) activity.findViewById(R.id.iv_next);
        lvLoading = (LoadView) activity.findViewById(R.id.loadView1);
        //下一首
        ivNext.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.car_next));

        tvSongName = (TextView) activity.findViewById(R.id.tv_song_name);
        tvSongName.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_color_list_item_title_bottombar));
        tvArtist = (TextView) activity.findViewById(R.id.tv_artist);
        //歌手字体颜色
        tvArtist.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_color_list_item_desc_ContainerMian_normal));

       //音效控制添加在此处


        bar_effect_left= (TextView) activity.findViewById(R.id.bar_effect_left);
        bar_effect_bg= (ImageView) activity.findViewById(R.id.bar_effect_bg);

        bar_effect_bg.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.bar_effect_bg));

        bar_effect_left.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_color_list_item_desc_effect));
        bar_effect_right= (TextView) activity.findViewById(R.id.bar_effect_right);
        bar_effect_right.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_color_list_item_desc_effect));
        ivSoundEffect= (ImageView) activity.findViewById(R.id.iv_sound_effect);
        ivSoundEffect.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.car_sound_effect));

        tvEffect = (TextView) activity.findViewById(R.id.tv_effect);
        tvEffect.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_color_list_item_desc_effect));
        control_effect_relative= (RelativeLayout) activity.findViewById(R.id.control_effect_relative);
        // Runs only after control_effect_relative and ivSoundEffect are found, since it toggles
        // their visibility.
        refreshCarEddect();

        activity.findViewById(R.id.layout_sound_effect).setOnClickListener(_onClickListener);

        toNowPlaying = activity.findViewById(R.id.tv_now_playing);
        toNowPlaying.setOnClickListener(_onClickListener);
        // logo is looked up only in landscape and stays null in portrait. onUpdateSkin applies the
        // same isVertical test before touching it, so both checks must change together.
        if (!DeviceUtils.isVertical()) {
            logo = (TextView) activity.findViewById(R.id.logo);
        }
        ivPlayPause.setOnClickListener(_onClickListener);
        ivNext.setOnClickListener(_onClickListener);
        // Each attach here is paired with a detach of the same instance in release.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_SKINMANAGER, skinManagerObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LYRICS, lyricsObserver);
        updateName();
        onUpdateSkin();
    }

    /**
     * Repaints every skinned view from the current SkinMgr and then calls updateName. updateName
     * always replaces the play/pause drawable with one picked from the play status, so the generic
     * selector set a few lines below never stays visible.
     */
    final void onUpdateSkin() {
        if (DeviceUtils.isVertical()) {
        //背景相关
            ivBackground.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.portrait_bg));
        } else {
            ivBackground.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.base_bg));
        }
        layoutPlayController.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.bar_bg_more));
        ivNext.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.car_next));
        if (!DeviceUtils.isVertical()) {
            logo.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_color_title));
        } else {
            toNowPlaying.setBackgroundColor(SkinMgr.getInstance().getColor2(R.color.skin_color_linear_line));
        }
        ivPlayPause.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.car_play_selector));
        tvSongName.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_color_list_item_title_bottombar));
        //歌手字体颜色
        tvArtist.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_color_list_item_desc_ContainerMian_normal));
        //音效控制
        ivSoundEffect.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.car_sound_effect));
        tvEffect.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_color_list_item_desc_effect));
        bar_effect_left.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_color_list_item_desc_effect));
        bar_effect_right.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_color_list_item_desc_effect));
        bar_effect_bg.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.bar_effect_bg));
        updateName();
    }
    //音效
    public void refreshCarEddect() {
        //判断 控制当前是否是下拉滑动幅度效果，还是静态一个控制按钮点击进入自定义音效效果
        int soundEffect = ConfMgr.getIntValue("appconfig", "key_sound_effect", SettingsDefualtValueUtls.getEffectMode());
        // Any mode other than 6 shows the sound-effect button and hides the slider row at once.
        // Mode 6, the custom effect named in the note below, swaps them after a 200 delay through
        // MessageManager.asyncRun. The value comes from the "appconfig" store, so a missing key
        // falls back to SettingsDefualtValueUtls.getEffectMode.
        if (soundEffect != 6) {

            control_effect_relative.setVisibility(View.GONE);

            ivSoundEffect.setVisibility(View.VISIBLE);
        } else {
            //自定义音效时延迟显示音效调节条
            MessageManager.getInstance().asyncRun(200, new MessageManager.Runner() {
                @Override
                public void call() {
                    control_effect_relative.setVisibility(View.VISIBLE);
                    ivSoundEffect.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Holds this controller so that skin-change events reach onUpdateSkin.
     */
    private ISkinManagerObserver skinManagerObserver = new PlayControllerSkinObserver(this);
    /**
     * LyricsObserverImpl adds no overrides, so it reacts only as LyricsObserver itself defines. It
     * is still attached and detached alongside the other observers.
     */
    private LyricsObserver lyricsObserver = new LyricsObserverImpl();

    /**
     * A null or recycled bitmap falls back to a fixed drawable, because drawing a recycled bitmap
     * throws.
     */
    final void setCover(Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {
            ivCover.setImageBitmap(bm);
        } else {
            ivCover.setImageResource(R.drawable.btn_love_choose);
        }
    }

    /**
     * Reads the current song and list from the play control. If either is missing, the fixed
     * placeholder texts stay, the cover falls back and the state icon is hidden. Otherwise the
     * song's name and artist and the lyrics manager's cover bitmap are shown.
     */
    final void updateName() {
        Music curMusic = ModMgr.getPlayControl().getNowPlayingMusic();
        MusicList musiclist = ModMgr.getPlayControl().getNowPlayingList();

        String musicName = "好音质 用声澜";
        String artistName = "声澜播放器";
        if (musiclist == null || curMusic == null) {
            setCover(null);
            ivNowPlayingState.setVisibility(View.GONE);
        } else {
            ivNowPlayingState.setVisibility(View.VISIBLE);
            if (curMusic != null) {
                musicName = curMusic.name;
                artistName = curMusic.artist;
            }
            setCover(ModMgr.getLyricsMgr().getCoverBitmap());
        }
        tvSongName.setText(musicName);
        tvArtist.setText(artistName);

        // INIT, BUFFERING, STOP and PAUSE show the play icon and the static state drawable. Any
        // other status, such as PLAYING, shows car_playing and leaves the state icon untouched, so
        // a looping animation started by RealPlay or Continue keeps running.
        Status status = ModMgr.getPlayControl().getStatus();
        //暂停和 空闲的地方 放的图文本按钮是 播放
        if (status == Status.INIT || status == Status.BUFFERING || status == Status.STOP || status == Status.PAUSE) {
            ivPlayPause.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.car_play));
            ivNowPlayingState.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.car_playing_state));
        } else {
            ivPlayPause.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.car_playing));
        }
    }

    /**
     * Maps playback events to the bar. Play refreshes the texts and shows the loading view, and
     * RealPlay hides it and starts the looping state animation. The buffering events toggle
     * loading. Pause, PlayStop and PlayFailed hide loading, and their icons come either directly
     * or from updateName.
     */
    private PlayControlObserver playControlObserver = new PlayControlObserver() {

        @Override
        public void IPlayControlObserver_RealPlay(Music music) {
            showLoading(false);
            ivNowPlayingState.setImageResource(R.drawable.playing);
            // The cast relies on R.drawable.playing being an animation-list; any other drawable
            // type here throws ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) ivNowPlayingState.getDrawable();
            //动画模式
            animationDrawable.setOneShot(false);
            animationDrawable.start();
            ivPlayPause.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.car_playing));
        }

        @Override
        public void IPlayControlObserver_Play(Music music) {
            updateName();
            showLoading(true);
            ivNowPlayingState.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.car_playing_state));
        }

        @Override
        public void IPlayControlObserver_WaitForBuffering() {
            showLoading(true);
        }

        @Override
        public void IPlayControlObserver_WaitForBufferingFinish() {
            showLoading(false);
        }

        @Override
        public void IPlayControlObserver_ReadyPlay(Music music) {
            updateName();
        }

        @Override
        public void IPlayControlObserver_Continue() {
            // Resuming reinstalls the animated drawable, because Pause replaced it with the static
            // state drawable.
            super.IPlayControlObserver_Continue();
            ivPlayPause.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.car_playing));
            ivNowPlayingState.setImageResource(R.drawable.playing);
            AnimationDrawable animationDrawable = (AnimationDrawable) ivNowPlayingState.getDrawable();
            //动画模式
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        }

        @Override
        public void IPlayControlObserver_Pause() {
            showLoading(false);
            ivPlayPause.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.car_play));
            ivNowPlayingState.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.car_playing_state));
        }

        @Override
        public void IPlayControlObserver_PlayStop(boolean toCancel) {
            updateName();
            showLoading(false);
            ivPlayPause.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.car_play));
            ivNowPlayingState.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.car_playing_state));
        }

        @Override
        public void IPlayControlObserver_PlayFailed(ErrorCode errorCode, boolean toCancel) {
            showLoading(false);
            updateName();
        }

    };

    /**
     * One listener serves all four clickable views, so the 500 ms debounce window is shared across
     * them. For example, a tap on next at 1000 ms followed by a tap on play/pause at 1300 ms drops
     * the second tap, since 300 < 500.
     */
    private View.OnClickListener _onClickListener = new View.OnClickListener() {

        private final static long CLICK_TIME_INTERVAL = 500;

        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {

            long currentTime = SystemClock.elapsedRealtime();

            if (currentTime - lastClickTime < CLICK_TIME_INTERVAL) {
                return;
            }

            // Only accepted clicks update lastClickTime, so dropped taps do not extend the window.
            // After an accepted tap at 1000 and a dropped one at 1300, a tap at 1550 passes, since
            // 550 ≥ 500.
            lastClickTime = currentTime;

            switch (v.getId()) {
                case R.id.iv_next:

                    // With no current song, next, now-playing and play/pause are all refused with
                    // a toast instead of calling the play control.
                    if (ModMgr.getPlayControl().getNowPlayingMusic() == null) {

                        ToastUtil.showDefault("暂无播放歌曲");
                        break;
                    }

                    ModMgr.getPlayControl().playNext();
                    break;
                case R.id.tv_now_playing:
                    if (ModMgr.getPlayControl().getNowPlayingMusic() == null) {
                        ToastUtil.showDefault("请选择歌曲播放");
                        break;
                    }
                    JumpUtils.jump(6);
                    break;
                case R.id.iv_play_pause:

                    if (ModMgr.getPlayControl().getNowPlayingMusic() == null) {
                        ToastUtil.showDefault("暂无播放歌曲");
                        break;
                    }

                    // Only PLAYING maps to pause. Every other status, including BUFFERING and
                    // PAUSE, calls continuePlay.
                    if (ModMgr.getPlayControl().getStatus() == Status.PLAYING) {
                        ModMgr.getPlayControl().pause();
                    } else {
                        ModMgr.getPlayControl().continuePlay();
                    }
                    break;
                case R.id.layout_sound_effect:
                    JumpUtils.jump(11);
                    break;
                default:
                    break;

            }

        }
    };


    public boolean onBackClick() {
        return false;
    }

    /**
     * Detaches the same three observer instances attached in the constructor. Without this call
     * MessageManager keeps delivering events to this controller and the views it holds.
     */
    public void release() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_SKINMANAGER, skinManagerObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LYRICS, lyricsObserver);
    }

    /**
     * Applies the same visibility to the bar and to the now-playing entry, which are separate
     * views.
     */
    public void setVisibility(int visibility){
        layoutPlayController.setVisibility(visibility);
        toNowPlaying.setVisibility(visibility);
    }
//控制 播放时候的动画
    public void showLoading(boolean show) {
        // Returns without touching bshowloading if either view was not found.
        if (lvLoading == null || ivPlayPause == null) {
            return;
        }
        // Both directions end any running swap first and then store the new animator. They differ
        // only in the order of the two views and the boolean passed to animationSwitch.
        if (bshowloading != show) {
            bshowloading = show;
            if (show) {
                endLastAnimatorIfNeeded();
                animator = ViewChangeAnimationUtils.animationSwitch(lvLoading, ivPlayPause, false);
            } else {
                endLastAnimatorIfNeeded();
                animator = ViewChangeAnimationUtils.animationSwitch(ivPlayPause, lvLoading, true);
            }
        }
    }


    /**
     * Only ChangeSkin reacts; it repaints every skinned view through onUpdateSkin.
     */
    class PlayControllerSkinObserver implements ISkinManagerObserver {
        private final PlayController playController;

        PlayControllerSkinObserver(PlayController playController) {
            this.playController = playController;
        }

        @Override
        public void ISkinManagerOb_AddSkin() {
        }

        @Override
        public void ISkinManagerOb_ChangeSkin() {
            playController.onUpdateSkin();
        }

        @Override
        public void ISkinManagerOb_DeleteSkin() {
        }

    }

    class LyricsObserverImpl extends LyricsObserver {
    }
}
