/*
 * Plays an audio ad from a locally cached file through one MediaPlayer and shows a small icon
 * panel with click and close actions in the main activity. playAudioAd stores the icon and
 * tracking data and calls playMusic. onPrepared starts playback, marks the ad as playing and
 * schedules the start, quartile and completion reports. stopMedia tears everything down;
 * completion, a panel click, the close button, a play-control Play message and release all lead to
 * it. mainInit shows the panel only while playback is running, and otherwise hides it and releases
 * any player.
 */
package cn.zenrevik.kwmusiccap.ad;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.ScreenUtility;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.kwmusiccap.ad.entity.AdImgEntity;
import cn.zenrevik.kwmusiccap.ad.entity.MediaFilesEntity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AdAudioCtrl {
    private static AdAudioCtrl instance;

    /**
     * release sets instance to null, so the next call builds a new object that registers the
     * play-control observer again.
     */
    public static AdAudioCtrl getInstance() {
        if (instance == null) {
            instance = new AdAudioCtrl();
        }
        return instance;
    }

    /**
     * Null until playMusic creates it, and null again after stopMedia or the not-playing branch of
     * mainInit releases it.
     */
    @Nullable
    private MediaPlayer mp;
    private PlayControlObserver playControlObserver;
    private IAdObserver adObserver;

    public interface IAdObserver {
        void onAdPlayComplete();
    }

    /**
     * onPrepared sets it to 1 and stopMedia adds 2, so the value reads 1, and isAdPlaying is true,
     * only between a prepare and a stop.
     */
    AtomicInteger isPlayOver = new AtomicInteger(0);

    public boolean isAdPlaying() {
        return isPlayOver.get() == 1;
    }

    /**
     * Report target used by error, only when it is given a non-null message.
     */
    private String errorUrl;
    /**
     * Set by playAudioAd; playEvents sends nothing while it is null or empty.
     */
    private String trackingEvents;

    /**
     * Set by playAudioAd and read later by mainInit, setImg and the panel's click listeners.
     */
    @Nullable
    AdImgEntity icons;
    @Nullable
    View adPnel;

    /**
     * Any Play message on the play-control channel stops the ad, so starting normal music cuts the
     * ad short.
     */
    private AdAudioCtrl() {
        playControlObserver = new PlayControlObserver() {
            @Override
            public void IPlayControlObserver_Play(final Music music) {
                stopMedia();
            }
        };
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

    public void mainInit(final MainActivity activity) {

        if (!isAdPlaying()) {
            // A null message only hides the panel and sends no error report.
            error(null);
            if (mp != null) {
                mp.stop();
                mp.release();
                mp = null;
            }
        } else {
            // Kept in a field so stopMedia and error can hide the panel later.
            adPnel = activity.findViewById(R.id.img_pl_ad_pnel_include);
            if (icons != null && isAdPlaying()) {
                adPnel.setVisibility(View.VISIBLE);
                setImg(activity);
                TextView adTxt = (TextView) activity.findViewById(R.id.img_pl_ad_player_txt);
                adTxt.setText(icons.altText);
                adPnel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adPnel.setVisibility(View.GONE);
                        // A click opens the ad target in the web view, stops the audio, and
                        // reports the click with no action parameter, because reportEvent turns a
                        // null action into a null extra.
                        MainActivity.getInstance().showWeb(icons.clickThrough);
                        stopMedia();
                        reportEvent(icons.clickTracking, null);
                    }
                });
                activity.findViewById(R.id.img_pl_ad_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adPnel.setVisibility(View.GONE);
                        stopMedia();
                        // A skip sends two reports: one to the audio's tracking URL through
                        // playEvents and one to the icon's tracking URL.
                        playEvents("skip");
                        reportEvent(icons.trackingEvents, "skip");
                    }
                });
            }
        }
    }

    /**
     * Returns false only when creating, resetting, setting the source or starting preparation
     * throws. True means async preparation has begun; later failures reach errorListener.
     */
    private boolean playMusic(String url, MediaPlayer.OnErrorListener errorListener) {
        try {
            if (mp == null) {
                mp = new MediaPlayer();
            } else {
                // reset returns a reused player to the idle state so setDataSource is legal again.
                mp.reset();
            }
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    // Set right after start so the quartile timers and stopMedia see the ad as
                    // playing.
                    isPlayOver.set(1);
                    playEvents("start");
                    timingCgi(mediaPlayer.getDuration());
                }
            });
            mp.setOnErrorListener(errorListener);
            //set播放结束。
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The parameter shadows the field, so this checks the player that finished.
                    // Its listener is cleared before stopMedia releases it.
                    if (mp != null) {
                        mp.setOnCompletionListener(null);
                        stopMedia();
                    }
                }
            });
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Schedules four reports on a one-thread executor from the duration in milliseconds. For
     * example, 30000 gives firstQuartile at 7500, midpoint at 15000, thirdQuartile at 22500 and
     * complete at 29800. Each task checks isAdPlaying, so reports due after a stop are dropped.
     */
    final void timingCgi(int time) {//音频cgi定时。
        // A duration of 0 schedules nothing. Negative values are not filtered, and a delay of zero
        // or less runs at once.
        if (time != 0) {
            ScheduledExecutorService startTimeThread = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r, " startTimeThread");
                }
            });
            startTimeThread.schedule(new Runnable() {
                @Override
                public void run() {
                    if (isAdPlaying())
                        playEvents("firstQuartile");
                }
            }, time / 4, TimeUnit.MILLISECONDS);

            startTimeThread.schedule(new Runnable() {
                @Override
                public void run() {
                    if (isAdPlaying())
                        playEvents("midpoint");
                }
            }, time / 2, TimeUnit.MILLISECONDS);

            startTimeThread.schedule(new Runnable() {
                @Override
                public void run() {
                    if (isAdPlaying())
                        playEvents("thirdQuartile");
                }
            }, time * 3 / 4, TimeUnit.MILLISECONDS);

            startTimeThread.schedule(new Runnable() {
                @Override
                public void run() {
                    if (isAdPlaying())
                        playEvents("complete");
                }
            }, time - 200, TimeUnit.MILLISECONDS);
            // By default, a ScheduledThreadPoolExecutor still runs already delayed tasks after
            // shutdown, so the thread ends once the last report has fired.
            startTimeThread.shutdown();
        }

    }


    /**
     * Shows the icon from the disk cache, decoded toward 42dp square. On a cache miss it loads the
     * image with Glide, sending a Referer header, and then saves it. Both paths report "view" to
     * the icon's tracking URL.
     */
    private void setImg(MainActivity activity) {
        if (icons == null || TextUtils.isEmpty(icons.staticResource)) {
            return;
        }
        final ImageView adImg = (ImageView) activity.findViewById(R.id.img_pl_ad_img);
        Bitmap pic = AdImgCtrl.getPic(icons.staticResource, ScreenUtility.dip2px(42), ScreenUtility.dip2px(42));
        if (pic != null) {
            adImg.setImageBitmap(pic);
            reportEvent(icons.trackingEvents, "view");
        } else {
            GlideUrl glideUrl = new GlideUrl(icons.staticResource, new LazyHeaders.Builder().addHeader("Referer", "http://www.musicapp.example").build());
            // Computed before the async load so the callback can save the image under this name.
            final String fullFileNameByPath = KwFileUtils.getFullFileNameByPath(icons.staticResource);
            Glide.with(activity)
                    .asBitmap()
                    .load(glideUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            adImg.setImageBitmap(resource);
                            reportEvent(icons.trackingEvents, "view");
                            AdImgCtrl.saveBitmap(resource, fullFileNameByPath);
                        }
                    });
        }

    }

    public void setAdObserver(IAdObserver adObserver) {
        this.adObserver = adObserver;
    }

    /**
     * Acts only while playing, so a completion followed by a play-control message notifies the
     * observer once. Adding 2 first makes isAdPlaying false, so pending timers and repeated calls
     * do nothing.
     */
    public void stopMedia() {
        if (mp != null && isAdPlaying()) {
            isPlayOver.getAndAdd(2);
            if (adObserver != null) {
                adObserver.onAdPlayComplete();
            }
            if (adPnel != null) {
                adPnel.setVisibility(View.GONE);
            }
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    /**
     * A non-null message is sent as "action=<msg>" to errorUrl; for example, "AudioRes" becomes
     * "action=AudioRes".
     */
    final void error(String msg) {
        if (adPnel != null) {
            adPnel.setVisibility(View.GONE);
        }
        if (msg != null) {
            AdserviceLogMgr.cgiReport(errorUrl, "action=" + msg);
        }
    }

    /**
     * A null or empty action sends a null extra parameter instead of "action=".
     */
    final void reportEvent(String value, String action) {//额外的统计参数。
        AdserviceLogMgr.cgiReport(value, TextUtils.isEmpty(action) ? null : "action=" + action);
    }

    public void playEvents(String action) {
        if (!TextUtils.isEmpty(trackingEvents)) {
            reportEvent(trackingEvents, action);
        }

    }

    /**
     * Playback starts only if the cached file at the save path exists. Otherwise nothing plays and
     * no error is reported, though icons and trackingEvents are still replaced.
     */
    public void playAudioAd(final MediaFilesEntity mediaFilesEntity) {
        this.icons = mediaFilesEntity.icons;
        this.trackingEvents = mediaFilesEntity.trackingEvents;
        String savePath = TencentAdController.getSavePath(mediaFilesEntity.staticResource);
        if (new File(savePath).exists()) {
            if (!playMusic(savePath, new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    error("AudioRes");
                    // Returning false makes MediaPlayer call the completion listener, which goes
                    // on to stopMedia.
                    return false;
                }
            })) {
                // Reached when playMusic threw before preparation could start.
                error("PlayerError");
            }
        }
    }


    /**
     * Stops any ad, unregisters the play-control observer and drops the singleton, so getInstance
     * then builds a fresh object.
     */
    public void release() {
        stopMedia();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
        instance = null;
    }

}
