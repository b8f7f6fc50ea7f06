/*
 * Plays a list of music videos full screen in a VideoView, with overlay controls for play and
 * pause, seeking, previous and next, a playlist panel, a choice of high or low quality and a
 * download button. playMV opens the fragment and hands it the list and a start index.
 * onViewCreated binds the views and calls loadMv, which picks a local download or asks
 * MVAntistealing for a remote URL, then reports back through onVideoLoadListener, whose success
 * callback starts playback in _play. A KwTimer ticks refreshView every 500 ms while the fragment
 * is resumed, keeping the seek bar, times, quality labels and download icon in step and hiding
 * idle controls. Audio-focus and call-state callbacks pause and resume the video, and logMV sends
 * a play log before each switch, retry or exit.
 */
package cn.zenrevik.ui.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;
import cn.zenrevik.base.log.sevicelevel.bean.PlayLog;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.KwCarPlay;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.playcontrol.MVAntistealing;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.MVPlaylistAdapter;
import cn.zenrevik.ui.itemdecoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MvFragment extends BaseKuwoFragment implements FullScreenFragmentInterface {
    private static final long SHOWING_INTERVAL = 5000L;
    private static final String TAG = MvFragment.class.getSimpleName();
    /**
     * Tip kinds stored in showType: loading shows the spinner, and error makes a tap on the tip
     * layout reload the current MV.
     */
    private static final int showTipTypeLoading = 1;
    private static final int showTipTypeError = 2;
    /**
     * Playlist that index points into; onViewCreated passes this same list to the playlist adapter
     * and loads muscis.get(index), so it must hold at least one entry by then.
     */
    public List<Music> muscis = new ArrayList<>();
    /**
     * Position of the playing entry in muscis; playNext and playPre wrap it modulo the list size.
     */
    int index;
    VideoView videoView = null;
    Music currentMusic = null;
    /**
     * Quality actually loaded, not only the one asked for: loadMv overwrites it when it falls back
     * to the other quality.
     */
    MVAntistealing.Quality currentQuality = MVAntistealing.Quality.HIGH;
    private MVAntistealing.Quality logQuality = MVAntistealing.Quality.HIGH;
    /**
     * Created in the constructor, started in onResume and stopped in onPause, so the view
     * refreshes only while the fragment is in the foreground.
     */
    private KwTimer timer = null;
    private ImageView ivDownloadState;
    private ImageView tvIndicator;
    private MVPlaylistAdapter mvPlaylistAdapter = null;
    int showType = showTipTypeLoading;
    /**
     * Holds the local file URI loadMv chose on some branches; remote URLs go straight to the
     * listener without being stored here.
     */
    private Uri strUrl;
    private TextView tvTip;
    private ProgressBar pbLoading;
    private ImageView ivPlayPuase;
    private SeekBar sbProgress;
    private TextView tvCurretnTime;
    private TextView tvTotalTime;
    private TextView tvName;
    private View rootView;
    private View bottomControlBar;
    private View play;
    /**
     * Set only when onPause stopped a video that was playing, so onResume restarts playback only
     * in that case.
     */
    private boolean isPaused = false;
    private boolean isPlaying = false;
    private AudioManager audioManager = null;
    private View topTitleBar;
    /**
     * endType records why the current MV ended (complete, user or error); logMV reads it to choose
     * the log result.
     */
    MvLogInfo loginfo = new MvLogInfo();
    /**
     * Time in ms when the controls were last shown or clicked; refreshView hides them once more
     * than 5000 ms have passed.
     */
    long startShowTime = 0;
    /**
     * Last known playback position in ms, updated on each timer tick and on surface change; used
     * to seek after the surface is recreated or the quality changes.
     */
    int currentpos = -1;

    /**
     * The timer is only built here; its listener calls refreshView on each tick once onResume
     * starts it.
     */
    public MvFragment() {
        this.setLayoutContentId(R.layout.fragment_mv);
        timer = new KwTimer(new KwTimer.Listener() {

            @Override
            public void onTimer(KwTimer timer) {
                refreshView();

            }
        });
    }

    /**
     * showFragment returns the instance before the list and index are set, so these fields must be
     * in place before onViewCreated reads muscis.get(index).
     */
    public static void playMV(List<Music> muscis, int index) {
        MvFragment fragment = (MvFragment) KwFragmentController.getInstance().showFragment(MvFragment.TAG, MvFragment.class,
                null);
        fragment.muscis = muscis;
        fragment.index = index;
    }

    /**
     * Starts the given URI from the beginning.
     */
    final void _play(Music music, Uri uri) {
        _play(music, uri, 0);
    }

    /**
     * 播放
     */
    final void _play(Music music, Uri uri, int msec) {
        // Sets the source, starts (which also pauses the app's audio player) and then seeks; the
        // loading tip shown last stays until the player's info callback hides it.
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoStart();
        videoView.seekTo(msec);
        onVideoLoadListener.onLoading(music);
    }

    /**
     * The listener is kept after it is abandoned, so onResume can request focus with it again.
     */
    private void abandonAudioFocus() {
        // Nothing to abandon if the listener was never created.
        if (onAudioFocusChangeListener != null) {
            audioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }

    }

    /**
     * Picking the quality already in use does nothing. Otherwise the position is saved and
     * isChangeQuality set, so onLoadSuccess resumes at that point; the old stream is logged as a
     * user end before the forced reload.
     */
    final void changeQuality(MVAntistealing.Quality quality) {
        if (quality != this.currentQuality) {
            currentpos = videoView.getCurrentPosition();
            isChangeQuality = true;
            logMV(null, true);
            loadMv(currentMusic, quality, true);
        }

    }

    /**
     * Logs the current MV as ended by the user before navigating back.
     */
    final void closeFragment() {
        MvFragment.
                this.logMV(null, true);
        KwFragmentController.getInstance().back();
    }

    /**
     * Scans every MV download task for one with the current music's rid whose task quality maps to
     * currentQuality; if several match, the last one wins, and null means no task. Task qualities
     * other than the two mapped leave quality null, which never equals the current quality.
     */
    final DownloadTask getCurrentMusicDownloadTask() {
        List<DownloadTask> tasks = ModMgr.getMVDownloadMgr().getDownloadTasks();
        DownloadTask download = null;
        for (DownloadTask task : tasks) {
            if (task.music.rid == currentMusic.rid) {
                MVAntistealing.Quality quality = null;
                switch (task.quality) {
                    case Q_MV_HIGH:
                        quality = MVAntistealing.Quality.HIGH;
                        break;
                    case Q_MV_LOW:
                        quality = MVAntistealing.Quality.LOW;
                        break;
                }
                if (currentQuality == quality) {
                    download = task;
                }
            }
        }
        return download;
    }

    final void hidePlaylist() {
        layoutPlaylist.setVisibility(View.GONE);
    }


    /**
     * Clears isQualitySelectShow, which the click and back-key handlers check first, and restores
     * the indicator icon.
     */
    final void hideQualitySelectLayout() {
        isQualitySelectShow = false;
        layoutQualitySelect.setVisibility(View.GONE);
        tvIndicator.setImageResource(R.drawable.mv_btn_high_click);
    }

    final void hideTip() {
        layouTip.setVisibility(View.GONE);
    }

    /**
     * Asks the download manager by the quality's name, so a downloaded LOW copy does not count
     * while HIGH is current.
     */
    private boolean isCurrentMusicDownloaded() {
        return ModMgr.getMVDownloadMgr().isMvDownloaded(currentMusic, this.currentQuality.getName());
    }

    /**
     * True only when the same music at the same quality is already loaded with a positive
     * duration; loadMv skips reloading in that case unless forced.
     */
    private boolean isLoadedMusic(Music music, MVAntistealing.Quality quality) {
        long duration = videoView.getDuration();
        return currentMusic != null && currentQuality != null && duration > 0 && currentMusic.isSameMusic(music) && currentQuality.equals
                (quality);
    }

    private boolean isPlaylistShow() {
        // Null-safe so it can be called before onViewCreated has assigned the playlist layout.
        return layoutPlaylist != null && layoutPlaylist.getVisibility() == View.VISIBLE;
    }

    /**
     * 日志
     */
    final void logMV(String message, boolean isHandUser) {
        // Snapshots the current music into loginfo first; if no music has ever been set, nothing
        // is logged. An error end logs Fail, otherwise End, or User when isHandUser is true.
        // Quality goes out as 0 for LOW and 1 otherwise, with the video's current position, and
        // any exception is printed and swallowed. endType is not reset here.
        if (currentMusic != null) {
            loginfo.logMusic = currentMusic.copy();
        }
        logQuality = currentQuality;
        try {
            if (loginfo == null || loginfo.logMusic == null) {
                return;
            }
            if (loginfo.endType == MvLogInfo.END_ERROR) {
                ServiceLogUtils.logPlayEventDetailed(PlayLog.LogType.Mv, PlayLog.Result.Fail, loginfo.logMusic, currentQuality ==
                        MVAntistealing.Quality.LOW ? 0 : 1, null, videoView.getCurrentPosition());
            } else {
                PlayLog.Result end = PlayLog.Result.End;
                if (isHandUser) {
                    end = PlayLog.Result.User;
                }
                ServiceLogUtils.logPlayEventDetailed(PlayLog.LogType.Mv, end, loginfo.logMusic, currentQuality == MVAntistealing
                        .Quality.LOW ? 0 : 1, null, videoView.getCurrentPosition());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resumes only a pause caused by a phone call, and only when the video is not already playing.
     * Both pause flags are cleared first; playback restarts unless KwCarPlay reports a receiver
     * pause. A pause caused only by a focus change is not resumed here.
     */
    final void onGainAudioFocus(boolean isFormPhone) {
        if (videoView != null && !videoView.isPlaying()) {
            if (pauseByPhoneCall) {
                setNoRecoverPause();
                if (KwCarPlay.isReceiverPause()) {
                    return;
                } else {
                    videoStart();
                }
            }
        }

    }

    /**
     * 下一首
     */
    final void playNext(boolean isHandUser) {
        // Wraps to the start: with 3 entries, index 2 becomes 3 % 3 = 0. The old MV is logged
        // before the new one loads at the current quality.
        index++;
        index = index % muscis.size();
        Music newMusic = muscis.get(index);
        logMV(null, isHandUser);
        loadMv(newMusic, currentQuality, true);
    }

    /**
     * 上一首
     */
    final void playPre() {
        // Adding the size before the modulo keeps the index non-negative: with 3 entries, index 0
        // becomes -1 + 3 = 2, and 2 % 3 = 2.
        index--;
        index += muscis.size();
        index = index % muscis.size();
        Music newMusic = muscis.get(index);
        logMV(null, true);
        loadMv(newMusic, currentQuality, true);
    }

    /**
     * Called on each timer tick and once at the end of onViewCreated; it reads currentMusic
     * directly, so loadMv must have set it first.
     */
    final void refreshView() {
        if (videoView != null) {

            // Kept so surfaceCreated and quality changes can resume from here.
            currentpos = videoView.getCurrentPosition();
            if (videoView.isPlaying()) {
                ivPlayPuase.setImageResource(R.drawable.mv_btn_pause);
            } else {
                ivPlayPuase.setImageResource(R.drawable.mv_btn_play);
            }
            int duration = videoView.getDuration();
            int currentPosition = videoView.getCurrentPosition();
            // Buffered end in ms: a 200000 ms video buffered 40% gives a secondary progress of
            // 80000.
            int secondaryProgress = duration * videoView.getBufferPercentage() / 100;
            sbProgress.setMax(duration);
            sbProgress.setProgress(currentPosition);
            sbProgress.setSecondaryProgress(secondaryProgress);
            // Minutes are not wrapped at 60: 125000 ms shows "02:05", and 3725000 ms shows
            // "62:05".
            int dm = (currentPosition / 1000) % 60;
            int dh = currentPosition / 60000;
            int tdm = (duration / 1000) % 60;
            int tdh = duration / 60000;
            String stringCurrent = String.format(Locale.getDefault(), "%02d:%02d", dh, dm);
            String stringTatal = String.format(Locale.getDefault(), "%02d:%02d", tdh, tdm);
            tvCurretnTime.setText(stringCurrent);
            tvTotalTime.setText(stringTatal);
            tvName.setText(currentMusic.name + "-" + currentMusic.artist);
            mvPlaylistAdapter.setPos(index);
            Context context = getContext();
            // The context is null once the fragment is detached; colors and quality labels are
            // then left as they are.
            if (context != null) {
                final int select = context.getResources().getColor(R.color
                        .color_9FCCED);
                final int unselect = context.getResources().getColor(R
                        .color.color_d6d6d6);
                final int disable = context.getResources().getColor(R
                        .color.color_9FCCED_disable);
                // Highlights the active quality, then disables and greys out any quality this
                // music does not offer, overriding the highlight color.
                if (currentQuality == MVAntistealing.Quality.LOW) {
                    this.tvLowQuality.setTextColor(select);
                    this.tvHighQuality.setTextColor(unselect);
                    tvQuality.setText("流畅");
                } else {
                    this.tvLowQuality.setTextColor(unselect);
                    this.tvHighQuality.setTextColor(select);
                    tvQuality.setText("高清");
                }
                if (tvHighQuality != null) {
                    if (currentMusic != null && currentMusic.hasHighQualityMv()) {
                        tvHighQuality.setClickable(true);
                        tvHighQuality.setEnabled(true);
                    } else {
                        tvHighQuality.setClickable(false);
                        tvHighQuality.setEnabled(false);
                        tvHighQuality.setTextColor(disable);
                    }
                }
                if (tvLowQuality != null) {
                    if (currentMusic != null && currentMusic.hasLowQualityMv()) {
                        tvLowQuality.setClickable(true);
                        tvLowQuality.setEnabled(true);
                    } else {
                        tvLowQuality.setClickable(false);
                        tvLowQuality.setEnabled(false);
                        tvLowQuality.setTextColor(disable);
                    }
                }
            }
        }
        // Auto-hide: more than 5000 ms after the last show or click, the controls are hidden,
        // which also closes the playlist and quality panels on every tick after that.
        if (System.currentTimeMillis() - startShowTime > 5000) {
            showPlayController(false);
        }
        // Re-enabled on each tick and disabled again while the HIGH copy is downloaded, so a local
        // HIGH file locks the quality choice.
        tvQuality.setEnabled(true);
        if (this.isCurrentMusicDownloaded()) {
            ivDownloadState.setImageResource(R.drawable.mv_btn_download_ok);
            if (this.currentQuality == MVAntistealing.Quality.HIGH) {
                tvQuality.setEnabled(false);
            }
        } else {
            // Without a finished download, the icon follows the matching task: downloading or
            // finished icons for those states, and the plain download icon for no task, failed,
            // paused or any other state.
            DownloadTask task = getCurrentMusicDownloadTask();
            if (task == null) {
                ivDownloadState.setImageResource(R.drawable.mv_btn_download);
            } else {
                switch (task.state) {
                    case Downloading:
                        ivDownloadState.setImageResource(R.drawable.mv_btn_downloading);
                        break;
                    case Finished:
                        ivDownloadState.setImageResource(R.drawable.mv_btn_download_ok);
                        break;
                    case Failed:
                        ivDownloadState.setImageResource(R.drawable.mv_btn_download);
                        break;
                    case Paused:
                        ivDownloadState.setImageResource(R.drawable.mv_btn_download);
                        break;
                    default:
                        ivDownloadState.setImageResource(R.drawable.mv_btn_download);
                        break;
                }
            }
        }
    }

    /**
     * Requests gain focus for both the music and alarm streams; a request that is not granted is
     * made once more and the second result is ignored. Any throwable is swallowed so a failure
     * never stops onResume.
     */
    private void requestAudioFocus() {
        try {
            if (this.audioManager.requestAudioFocus(onAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                audioManager.requestAudioFocus(onAudioFocusChangeListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
            if (this.audioManager.requestAudioFocus(onAudioFocusChangeListener,
                    AudioManager.STREAM_ALARM,
                    AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioManager.requestAudioFocus(onAudioFocusChangeListener,
                        AudioManager.STREAM_ALARM,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Throwable ignore) {
        }

    }

    final void showPlayController(boolean isShow) {
        // Showing restarts the auto-hide clock; hiding also closes the playlist and quality panels
        // so none is left floating without the bars.
        if (isShow) {
            startShowTime = System.currentTimeMillis();
        } else {
            this.hidePlaylist();
            this.hideQualitySelectLayout();
        }
        isPlayConttollerShow = isShow;
        int i = isShow ? View.VISIBLE : View.GONE;
        if (topTitleBar != null) {
            topTitleBar.setVisibility(i);
        }
        if (bottomControlBar != null) {
            bottomControlBar.setVisibility(i);
        }
    }

    /**
     * Scrolls to the playing entry before showing the list.
     */
    final void showPlaylist() {
        recyclerView.scrollToPosition(index);
        layoutPlaylist.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the flag that makes the next tap on the root, title bar or controller, or a back key
     * press, close this panel first.
     */
    final void showQualitySelectLayout() {
        isQualitySelectShow = true;
        layoutQualitySelect.setVisibility(View.VISIBLE);
        tvIndicator.setImageResource(R.drawable.mv_btn_low_clicked);
    }

    /**
     * The spinner shows only for the loading kind; showType is kept so a tap on the tip retries
     * only after an error.
     */
    final void showTip(String tip, int type) {
        showType = type;
        layouTip.setVisibility(View.VISIBLE);
        tvTip.setText(tip);
        if (type == showTipTypeLoading) {
            pbLoading.setVisibility(View.VISIBLE);
        } else {
            pbLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 播放
     */
    final void videoStart() {
        // 停在歌曲播放
        final PlayProxy.Status status = ModMgr.getPlayControl().getStatus();
        // Only PLAYING or BUFFERING triggers the pause; other player states are left untouched.
        if (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING) {
            ModMgr.getPlayControl().pause();
        }
        videoView.start();
    }

    // 视频加载状态回调
    OnVideoLoadListener onVideoLoadListener = new OnVideoLoadListener() {

        // isFail keeps surfaceCreated from replacing the error tip with the loading tip.
        @Override
        public void onLoadFail(Music music) {
            showTip("加载失败", showTipTypeError);
            isFail = true;
        }

        @Override
        public void onLoadSuccess(Music music, Uri uri) {
            // After a quality switch the new stream resumes at the saved position; the flag is
            // cleared so later loads start from 0.
            if (isChangeQuality) {
                _play(music, uri, currentpos);
                isChangeQuality = false;
            } else {
                _play(music, uri);
            }
        }

        @Override
        public void onLoading(Music music) {
            showTip("正在加载...", showTipTypeLoading);
        }
    };

    // videoView 的holder状态回调
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // When the surface is created again, playback restarts and seeks to the last recorded
            // position; the loading tip shows unless the last load failed.
            videoStart();
            videoView.seekTo(currentpos);
            if (!isFail) {
                onVideoLoadListener.onLoading(currentMusic);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Records the position so a later surfaceCreated can seek back to it.
            currentpos = videoView.getCurrentPosition();

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };
    private View layoutQualitySelect;
    private RecyclerView recyclerView;
    private View layoutPlaylist;
    private TextView tvQuality;
    private View layouTip;
    private TextView tvLowQuality;
    private TextView tvHighQuality;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        // The download type string is "MP4L" for LOW and "MP4" otherwise. With no task, a new
        // download is added and a return of -1 gets its own toast; a downloading task is paused, a
        // failed or paused one is retried, and a finished one is left alone.
        private void onClickDownloadState() {
            String type = "MP4";
            if (currentQuality == MVAntistealing.Quality.LOW) {
                type = "MP4L";
            }
            DownloadTask task = getCurrentMusicDownloadTask();
            if (task == null) {
                if (ModMgr.getMVDownloadMgr().addDownload(currentMusic, type, 1, null) == -1) {
                    ToastUtil.showDefault("已存在更高音质");
                } else {
                    ToastUtil.showDefault("已添加下载任务");
                }
            } else {
                switch (task.state) {
                    case Downloading:
                        ToastUtil.showDefault("下载任务已暂停");
                        ModMgr.getMVDownloadMgr().pauseDownload(task);
                        break;
                    case Finished:
                        break;
                    case Failed:
                    case Paused:
                        ToastUtil.showDefault("下载任务已开始");
                        ModMgr.getMVDownloadMgr().retryTask(task);
                        break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Every click restarts the auto-hide clock, so the controls stay up while in use.
            startShowTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.mv_close:
                case R.id.layout:
                    closeFragment();
                    break;
                case R.id.mv_playlist:
                    showPlaylist();
                    break;
                case R.id.mv_play_list_bg:
                    hidePlaylist();
                    break;
                case R.id.mv_root:
                    // A tap on the root closes an open quality panel first; only a tap with no
                    // panel open toggles the controls.
                    if (isQualitySelectShow) {
                        hideQualitySelectLayout();
                    } else {
                        showPlayController(!isPlayConttollerShow);
                    }
                    break;
                case R.id.iv_mv_play_puase:
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoStart();
                    }
                    break;
                case R.id.mv_previous:
                    // An error end already recorded is kept, so skipping after a failure still
                    // logs it as a failure.
                    if (loginfo.endType != MvLogInfo.END_ERROR) {
                        loginfo.endType = MvLogInfo.END_USER;
                    }
                    playPre();
                    break;
                case R.id.mv_next:
                    if (loginfo.endType != MvLogInfo.END_ERROR) {
                        loginfo.endType = MvLogInfo.END_USER;
                    }
                    playNext(true);
                    break;
                case R.id.mv_quality:
                    showQualitySelectLayout();
                    break;
                case R.id.mv_controller:
                case R.id.mv_title_bar:
                    if (isQualitySelectShow) {
                        hideQualitySelectLayout();
                    }
                    break;
                case R.id.mv_high_quality:
                    changeQuality(MVAntistealing.Quality.HIGH);
                    hideQualitySelectLayout();
                    break;
                case R.id.mv_low_quality:
                    changeQuality(MVAntistealing.Quality.LOW);
                    hideQualitySelectLayout();
                    break;
                case R.id.iv_download_state:
                    onClickDownloadState();
                    break;
                case R.id.fl_on_load_fail:
                    // The tip layout acts as a retry button only while it shows an error; taps on
                    // the loading tip are ignored.
                    if (showType == showTipTypeError) {
                        logMV(null, true);
                        loadMv(currentMusic, currentQuality, true);
                    }
                    break;
            }
        }

    };

    public void initVideo() {
        // Wires the surface callback and the player listeners; onViewCreated calls it before the
        // first loadMv.
        this.videoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.videoView.getHolder().addCallback(callback);
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The info listener can only be set on the MediaPlayer handed over once it is
                // prepared.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The loading or error tip stays until the player reports info code 3.
                        if (what == 3) {
                            hideTip();
                        }
                        return true;
                    }
                });

            }
        });
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and does not call the completion listener.
                loginfo.endType = MvLogInfo.END_ERROR;
                showTip("播放错误", showTipTypeError);
                return true;
            }
        });
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Natural completion moves on to the next entry with isHandUser false, so the
                // finished MV is logged as End rather than User.
                loginfo.endType = MvLogInfo.END_COMPLETE;
                playNext(false);
            }
        });
    }

    boolean isChangeQuality = false;
    boolean isQualitySelectShow = false;

    public void loadMv(final Music music, final MVAntistealing.Quality quality, boolean isShowLoading) {
        // Skips work when the same music and quality are already loaded, unless isShowLoading
        // forces a reload.
        if (!isLoadedMusic(music, quality) || isShowLoading) {
            currentQuality = quality;
            this.currentMusic = music;
            isFail = false;
            onVideoLoadListener.onLoading(music);
            // Stops the old stream before any new source is set.
            videoView.stopPlayback();
            final boolean canLow = music.hasLowQualityMv();
            final boolean canHigh = music.hasHighQualityMv();
            // Music offering neither quality fails at once.
            if (!canLow && !canHigh) {
                onVideoLoadListener.onLoadFail(music);
                return;
            }
            // Local download URIs for each quality; null where no file exists.
            Uri privateH = ModMgr.getMVDownloadMgr().getMvUri(music, MVAntistealing.Quality.HIGH.getName());
            Uri privateL = ModMgr.getMVDownloadMgr().getMvUri(music, MVAntistealing.Quality.LOW.getName());
            switch (quality) {
                // LOW asked: a local HIGH file wins and currentQuality is raised to HIGH, then a
                // local LOW file, then a remote LOW request. If only HIGH exists remotely, loadMv
                // is run again for HIGH.
                case LOW:
                    if (privateH != null) {
                        currentQuality = MVAntistealing.Quality.HIGH;
                        onVideoLoadListener.onLoadSuccess(music, privateH);
                        return;
                    } else if (privateL != null) {
                        strUrl = privateL;
                        onVideoLoadListener.onLoadSuccess(music, privateL);
                        return;
                    } else {
                        if (canLow) {
                            break;
                        } else if (canHigh) {

                            currentQuality = MVAntistealing.Quality.HIGH;
                            // Ends after one level: canHigh is true here, so the HIGH branch
                            // reaches its remote request instead of coming back.
                            loadMv(music, MVAntistealing.Quality.HIGH, isShowLoading);
                            return;
                        } else {
                            onVideoLoadListener.onLoadFail(music);
                            return;
                        }
                    }
                case HIGH:
                    // HIGH asked: local HIGH, then a remote HIGH request, then a local LOW file,
                    // then a retry as LOW. Example: no files and only LOW offered leads to
                    // loadMv(LOW), where canLow makes it request LOW remotely.
                    if (privateH != null) {
                        strUrl = privateH;
                        onVideoLoadListener.onLoadSuccess(music, strUrl);
                        return;
                    } else if (canHigh) {
                        break;
                    } else if (privateL != null) {

                        currentQuality = MVAntistealing.Quality.LOW;
                        onVideoLoadListener.onLoadSuccess(music, privateL);
                        return;
                    } else {
                        if (canLow) {

                            currentQuality = MVAntistealing.Quality.LOW;
                            loadMv(music, MVAntistealing.Quality.LOW, isShowLoading);
                            return;
                        } else {
                            onVideoLoadListener.onLoadFail(music);
                            return;
                        }
                    }
            }
            // Reached only via break, with quality naming the remote stream to fetch; only a
            // non-empty answer starting with "http" is played, anything else reports failure.
            MVAntistealing.getInstance().requestMvUrl(new MVAntistealing.MVAntistealingListener() {

                @Override
                public void onMVAntistealingFinished(String mp4Uri) {
                    if (!TextUtils.isEmpty(mp4Uri) && mp4Uri.startsWith("http")) {
                        onVideoLoadListener.onLoadSuccess(music, Uri.parse(mp4Uri));
                    } else {
                        onVideoLoadListener.onLoadFail(music);
                        return;
                    }
                }
            }, quality, music.rid);
        }
    }

    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager
            .OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // The three loss kinds broadcast 1 and pause; the three gain kinds broadcast 2 and may
            // resume; false marks that the change did not come from a call.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    KwCarPlay.sendAudioFocusToClientBroadcast(App.getInstance(), 1, false);
                    onLostAudioFocus(false);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN:
                    KwCarPlay.sendAudioFocusToClientBroadcast(App.getInstance(), 2, false);
                    onGainAudioFocus(false);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Set when focus loss paused the video; only setNoRecoverPause clears it.
     */
    private boolean pauseByFocusChange = false;
    /**
     * Set when a call paused the video; onGainAudioFocus resumes only while it is true.
     */
    private boolean pauseByPhoneCall = false;
    /**
     * True after the last load failed; loadMv clears it at the start of each load.
     */
    boolean isFail = false;
    private KwPhoneStateListener phoneStateListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the focus requests in onResume and the abandon in onPause.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        TelephonyManager tm = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // If registering the call-state listener throws, phoneStateListener stays null and
        // onDestroy skips unregistering.
        try {
            KwPhoneStateListener listener = new KwPhoneStateListener(this);
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            phoneStateListener = listener;
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with LISTEN_NONE so the telephony service stops calling into this fragment.
        if (phoneStateListener != null) {
            TelephonyManager tm = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open quality panel first, then an open playlist, each consuming the key;
        // only a back with neither open logs the MV and goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isQualitySelectShow) {
                hideQualitySelectLayout();
                return true;
            }
            if (isPlaylistShow()) {
                hidePlaylist();
                return true;
            }
            logMV(null, true);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Acts only while the video is playing, and records whether a call or a focus change caused
     * the pause, which decides whether onGainAudioFocus resumes it.
     */
    public void onLostAudioFocus(boolean isFormPhone) {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            KwCarPlay.resetReceiverPause();
            if (!isFormPhone) {
                pauseByFocusChange = true;
            } else {
                pauseByPhoneCall = true;
            }
        }

    }

    @Override
    public void onPause() {
        // Stops ticks, pauses a playing video while remembering it, and gives up audio focus;
        // onResume undoes each step.
        super.onPause();
        timer.stop();
        if (videoView.isPlaying()) {
            isPaused = true;
            videoView.pause();
        }
        abandonAudioFocus();
    }

    @Override
    public void onResume() {
        // 500 ms ticks restart here; a video paused by onPause restarts, then focus is requested
        // again.
        super.onResume();
        timer.start(500);
        if (isPaused) {
            isPaused = false;
            this.videoStart();
        }
        requestAudioFocus();
    }

    /**
     * The controls start visible; the root click toggles this flag through showPlayController.
     */
    boolean isPlayConttollerShow = true;

    @Override
    public void onViewCreated(final View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // Binds every view and click target to the one shared listener, sets up the playlist and
        // seek bar, then wires the player and loads the current entry.
        rootView = root.findViewById(R.id.mv_root);
        rootView.setOnClickListener(onClickListener);
        topTitleBar = root.findViewById(R.id.mv_title_bar);
        bottomControlBar = root.findViewById(R.id.mv_controller);
        layoutPlaylist = root.findViewById(R.id.mv_play_list_bg);
        layoutPlaylist.setOnClickListener(onClickListener);
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_mv_playlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 2));
        mvPlaylistAdapter = new MVPlaylistAdapter(getContext());
        mvPlaylistAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final BaseKuwoAdapter adapter, int pos) {
                Music music = ((MVPlaylistAdapter) adapter).getItem(pos);
                // Tapping the entry already playing does nothing, and so does any tap before
                // currentMusic is set; otherwise the pick always asks for HIGH and relies on
                // loadMv's fallback.
                if (currentMusic != null && !currentMusic.isSameMusic(music)) {
                    index = pos;
                    if (loginfo.endType != MvLogInfo.END_ERROR) {
                        loginfo.endType = MvLogInfo.END_USER;
                    }
                    logMV(null, true);
                    loadMv(music, MVAntistealing.Quality.HIGH, true);
                }

            }
        });
        // Shares the same list instance that playMV assigned.
        mvPlaylistAdapter.setMusics(muscis);
        recyclerView.setAdapter(mvPlaylistAdapter);
        tvName = (TextView) root.findViewById(R.id.mv_title);
        videoView = (VideoView) root.findViewById(R.id.mv_videoview);
        videoView.setOnClickListener(onClickListener);
        tvIndicator = (ImageView) root.findViewById(R.id.iv_quality_indicator);
        layouTip = root.findViewById(R.id.fl_on_load_fail);
        pbLoading = (ProgressBar) root.findViewById(R.id.pb_loading);
        tvTip = (TextView) root.findViewById(R.id.mv_tip);
        ivPlayPuase = (ImageView) root.findViewById(R.id.iv_mv_play_puase);
        ivPlayPuase.setOnClickListener(this.onClickListener);
        layoutQualitySelect = root.findViewById(R.id.mv_quality_select);
        root.findViewById(R.id.mv_close).setOnClickListener(this.onClickListener);
        root.findViewById(R.id.layout).setOnClickListener(this.onClickListener);
        root.findViewById(R.id.mv_previous).setOnClickListener(this.onClickListener);
        root.findViewById(R.id.mv_next).setOnClickListener(this.onClickListener);
        root.findViewById(R.id.mv_playlist).setOnClickListener(this.onClickListener);
        root.findViewById(R.id.mv_controller).setOnClickListener(this.onClickListener);
        root.findViewById(R.id.mv_title_bar).setOnClickListener(this.onClickListener);
        tvHighQuality = (TextView) root.findViewById(R.id.mv_high_quality);
        tvHighQuality.setOnClickListener(this.onClickListener);
        tvLowQuality = (TextView) root.findViewById(R.id.mv_low_quality);
        tvLowQuality.setOnClickListener(this.onClickListener);
        sbProgress = (SeekBar) root.findViewById(R.id.sb_progress);
        layouTip.setOnClickListener(this.onClickListener);
        tvQuality = (TextView) root.findViewById(R.id.mv_quality);
        tvQuality.setOnClickListener(onClickListener);
        ivDownloadState = (ImageView) root.findViewById(R.id.iv_download_state);
        ivDownloadState.setOnClickListener(onClickListener);
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last user-driven progress, or -1 once the timer's own setProgress call
            // comes in with fromUser false.
            private int progress = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    this.progress = progress;
                } else {
                    this.progress = -1;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks on release only if the last progress change came from the user.
                if (this.progress >= 0) {
                    videoView.seekTo(this.progress);
                }

            }
        });
        tvCurretnTime = (TextView) root.findViewById(R.id.tv_mv_current_time);
        tvTotalTime = (TextView) root.findViewById(R.id.tv_mv_total_time);
        initVideo();
        // Not forced, so nothing reloads if this music and quality are already loaded.
        loadMv(muscis.get(index), MVAntistealing.Quality.HIGH, false);
        refreshView();
    }

    /**
     * Clears both pause causes so no later gain of focus resumes the video.
     */
    public void setNoRecoverPause() {
        this.pauseByFocusChange = false;
        this.pauseByPhoneCall = false;
    }

    /**
     * Callbacks through which loadMv reports a load starting, a playable URI or a failure.
     */
    interface OnVideoLoadListener {
        void onLoadFail(Music music);

        void onLoadSuccess(Music music, Uri uri);

        void onLoading(Music music);
    }

    /**
     * Nested static class with an explicit fragment reference: idle calls report a gain with 2,
     * ringing or off-hook report a loss with 1, and true marks the change as coming from a call.
     */
    static class KwPhoneStateListener extends PhoneStateListener {
        final MvFragment fragment;

        KwPhoneStateListener(MvFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onCallStateChanged(int state, String number) {
            super.onCallStateChanged(state, number);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    KwCarPlay.sendAudioFocusToClientBroadcast(App.getInstance(), 2,
                            true);
                    fragment.onGainAudioFocus(true);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    KwCarPlay.sendAudioFocusToClientBroadcast(App.getInstance(),
                            1, true);
                    fragment.onLostAudioFocus(true);
                    break;
            }
        }
    }

    /**
     * Play-log state for the current MV; endType starts at -1, which logMV treats as a normal end
     * because only END_ERROR selects the failure result.
     */
    static class MvLogInfo {
        int bufPercent;
        long bufferCompleteTime;
        int endType;
        public static final int END_COMPLETE = 0;
        public static final int END_USER = 1;
        public static final int END_ERROR = 2;
        boolean isSeek;
        Music logMusic;
        long startBufferingTime;
        long startPlayTime;

        MvLogInfo() {
            this.endType = -1;
            this.isSeek = false;
        }
    }

}
