/*
 * Shows a full-screen splash image ad: the image sits centred over a blurred copy of itself, a
 * click on either opens the target, and a skip label appears after the skip offset with a
 * per-second countdown. The image is decoded from the disk cache when present. Otherwise Glide
 * downloads it with a Referer header and the result is saved afterwards. Once the image is on
 * screen, adOver passes the ad duration in milliseconds to the callback. The static getPic and
 * saveBitmap are also used by AdAudioCtrl for its icon.
 */
package cn.zenrevik.kwmusiccap.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.image.BitmapUtils;
import cn.zenrevik.base.image.Utils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.kwmusiccap.ad.entity.AdImgEntity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdImgCtrl {

    private final Activity activity;
    /**
     * May be null; every use of adCallback checks for that.
     */
    final TencentAdController.IAdCallback adCallback;
    final TencentAdController.IAdCallbackError errorCallback;

    final ImageView adBg;
    final ImageView adCentre;
    final TextView adSkip;

    private AdImgCtrl(Activity activity, TencentAdController.IAdCallback adCallback, TencentAdController.IAdCallbackError callbackError) {
        this.activity = activity;
        this.adCallback = adCallback;
        this.errorCallback = callbackError;
        this.adBg = (ImageView) activity.findViewById(R.id.ad_bg);
        this.adCentre = (ImageView) activity.findViewById(R.id.ad_centre);
        this.adSkip = (TextView) activity.findViewById(R.id.ad_skip);
    }

    /**
     * Converts seconds to milliseconds, so 5 becomes imgEnd(5000).
     */
    final void adOver(int time) {
        if (adCallback != null) {
            adCallback.imgEnd(time * 1000);
        }
    }

    /**
     * Builds a new object on each call, bound to the given activity's views; it is not a
     * singleton.
     */
    public static AdImgCtrl getInstance(Activity activity, TencentAdController.IAdCallback adCallback, TencentAdController.IAdCallbackError callbackError) {
        return new AdImgCtrl(activity, adCallback, callbackError);
    }

    /**
     * Decodes a cached image scaled toward the requested pixel size, or returns null when it is
     * not cached. The first pass reads only the bounds, so BitmapUtils.calculateInSampleSize can
     * pick a sample size before the full decode.
     */
    public static Bitmap getPic(String url, int reqWidth, int reqHeight) {
        String savePath = TencentAdController.getSavePath(url);
        if (new File(savePath).exists()) {
            //读取缓存
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(savePath, opts);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = BitmapUtils.calculateInSampleSize(opts, reqWidth, reqHeight);
            options.inPurgeable = true;
            options.inInputShareable = true;
            return BitmapFactory.decodeFile(savePath, options);
        }
        return null;
    }

    /**
     * Unlike AdAudioCtrl.reportEvent, the action is always appended, so a null action sends
     * "action=null".
     */
    final void reportEvent(String value, String action) {//额外的统计参数。
        AdserviceLogMgr.cgiReport(value, "action=" + action);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into directory 22 under fileName, whatever the
     * source format was. An IOException is only printed.
     */
    public static void saveBitmap(Bitmap bm, String fileName) {
        String saveDir = DirUtils.getDirectory(22);
        try {
            FileOutputStream out = new FileOutputStream(new File(saveDir + fileName));
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaced by each call to startSkipTime.
     */
    Handler skipHandler;

    /**
     * Counts down once per second from skipSeconds to 0 inclusive: 3 shows 3, 2, 1, 0 over three
     * seconds. The Handler binds to the calling thread's Looper.
     */
    final void startSkipTime(final int skipSeconds) {
        skipHandler = new Handler();
        skipHandler.post(new Runnable() {
            int seconds = skipSeconds;

            @Override
            public void run() {
                adSkip.setText("跳过广告 " + seconds + "s");
                if (seconds > 0) {
                    skipHandler.postDelayed(this, 1000);
                } else {
                    skipHandler.removeCallbacks(this);
                }
                // The decrement comes after the label is drawn, so the label shows the value from
                // before the decrement.
                seconds--;
            }
        });

    }

    private Bitmap pic;

    public void displaySplash(final AdImgEntity info) {
        adBg.setVisibility(View.VISIBLE);
        adCentre.setVisibility(View.VISIBLE);
        final String clickThrough = info.clickThrough;
        final String clickTracking = info.clickTracking;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCallback != null) {
                    adCallback.skip4OpenUrl(clickThrough);
                }
                // The single-argument report sends the click tracking URL with no action.
                AdserviceLogMgr.cgiReport(clickTracking);
            }
        };
        adCentre.setOnClickListener(onClickListener);
        adBg.setOnClickListener(onClickListener);
        final String trackingEvents = info.trackingEvents;
        adSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCallback != null) {
                    adCallback.skip();
                }
                reportEvent(trackingEvents, "skip");
            }
        });
        final int skipoffset = info.skipoffset;
        final int duration = info.duration;
        // The label appears after skipoffset seconds and counts down the rest of the duration. For
        // example, duration 5 and skipoffset 2 show it at 2 s and count 3, 2, 1, 0. If skipoffset
        // is at least duration, one label such as "-1s" is drawn and not reposted.
        MessageManager.getInstance().asyncRun(skipoffset * 1000, new MessageManager.Runner() {
            int skipSeconds = duration - skipoffset;

            @Override
            public void call() {
                adSkip.setVisibility(View.VISIBLE);
                startSkipTime(skipSeconds);
            }
        });
        // Requests a square decode sized by WIDTH when vertical and by HEIGHT otherwise.
        if (DeviceUtils.isVertical()) {
            pic = getPic(info.staticResource, DeviceUtils.WIDTH, DeviceUtils.WIDTH);
        } else {
            pic = getPic(info.staticResource, DeviceUtils.HEIGHT, DeviceUtils.HEIGHT);
        }
        // On a cache hit, the view report and adOver run at once. On the download path, they wait
        // for onResourceReady.
        if (pic != null) {
            adCentre.setImageBitmap(pic);
            adBg.setImageBitmap(Utils.blur(pic));
            reportEvent(trackingEvents, "view");
            adOver(duration);
        } else {
            GlideUrl glideUrl = new GlideUrl(info.staticResource, new LazyHeaders.Builder().addHeader("Referer", "http://www.musicapp.example").build());
            final String fullFileNameByPath = KwFileUtils.getFullFileNameByPath(info.staticResource);
            Glide.with(activity)
                    .asBitmap()
                    .load(glideUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // On failure, only errorCallback is told; adOver is not called, and
                            // errorCallback is not null-checked.
                            errorCallback.callbackError();
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            adCentre.setImageBitmap(resource);
                            adBg.setImageBitmap(Utils.blur(resource));
                            reportEvent(trackingEvents, "view");
                            adOver(duration);
                            // Saved after the image is shown, so a slow write does not delay
                            // display.
                            saveBitmap(resource, fullFileNameByPath);
                        }
                    });
        }
    }

    /**
     * Only the cache-decoded bitmap is held in pic; an image delivered by Glide is not recycled
     * here.
     */
    public void onDestroy() {
        if (pic != null && !pic.isRecycled()) {
            pic.recycle();
            pic = null;
            System.gc();
        }
    }
}
