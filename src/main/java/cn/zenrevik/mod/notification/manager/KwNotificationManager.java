/*
 * Builds and posts the app's ongoing playback notification, and a few short ticker-only notices.
 * Playback notifications use id 67331 and carry custom RemoteViews. Their buttons fire
 * PendingIntents from the intent builder, and NotificationReceiver handles the resulting
 * broadcasts. On API 26 and above a channel is created by reflection and a platform
 * Notification.Builder is used. Older versions use NotificationCompat. The NotificationManager and
 * application context are fetched once in the constructor and shared by every method.
 */
package cn.zenrevik.mod.notification.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayProxy;

public class KwNotificationManager {

    private long lastUpdateTime = 0;
    private NotificationManager notificationManager;
    private INotificationIntentBuilder intentBuilder;
    private Context context;

    /**
     * Depends on App.getInstance() already being set. The application context is used, not a
     * caller's context.
     */
    public KwNotificationManager() {
        context = App.getInstance().getApplicationContext();
        intentBuilder = new NotificationIntentBuilderImpl();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void cancelAllNotifications() {
        notificationManager.cancelAll();
    }

    public void cancelNotification(int id) {
            notificationManager.cancel(id);
    }
    /**
     * 构建一个notification
     */
    @SuppressLint({"NewApi", "NewApi"})
    private Notification buildNotification(Bitmap largeIcon, final String title, final String description, String ticker) {
        // Two builders are filled with the same basics, and which one is built depends on the API
        // level. The expanded layout is then attached to the finished notification. The play icon
        // reflects the player status read at build time, so the notification must be rebuilt
        // whenever the status changes.
        Notification notification = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // The codes map to actions in NotificationIntentBuilderImpl. 67333 opens the welcome
        // screen, 67334 plays the previous track, 67335 the next, 67336 toggles play/pause, 67337
        // toggles desk lyrics and 67343 exits. The variable names do not all match these actions.
        PendingIntent mainActivityIntent = intentBuilder.createIntentForAction(67333, context);
        PendingIntent playingIntent = intentBuilder.createIntentForAction(67334, context);
        PendingIntent playIntent = intentBuilder.createIntentForAction(67335, context);
        PendingIntent playPauseIntent = intentBuilder.createIntentForAction(67336, context);
        PendingIntent deskLyricSwitchIntent = intentBuilder.createIntentForAction(67337, context);
        PendingIntent exitPlusIntent = intentBuilder.createIntentForAction(67343, context);

        // 设置小图标,必填.
        builder.setSmallIcon(R.drawable.logo_small);
        // 设置内容标题,必填.
        builder.setContentTitle(title);
        // 设置内容描述,必填.
        builder.setContentText(description);
        // 设置当通知刚出现时显示的状态栏信息,必填
        builder.setTicker(ticker);
        // 设置点击事件intent,选填
        builder.setContentIntent(mainActivityIntent);
        // 设置为ongoing状态，这样后台运行时通知不能被清除。
        builder.setOngoing(true);

        // 如果当前构建版本大于等于Build.VERSION_CODES.O，channelId是必须填的，不然不会显示通知。
        NotificationManager manager;
        Notification.Builder builder26 = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                // The first two arguments are the channel id and its display name; the third is
                // the importance level.
                Constructor constructor = Class.forName("android.app.NotificationChannel").getDeclaredConstructor(String.class, CharSequence.class, int.class);
                //此处初始化NotificationChannel
                Object object = constructor.newInstance("cn.zenrevik.kwmusiccap", "kuwo",  3);
                // object.getClass() resolves to NotificationChannel, so the lookup matches the
                // method's declared parameter type. This runs on every build with the same channel
                // id.
                Method mtehod = Class.forName("android.app.NotificationManager").getMethod("createNotificationChannel", object.getClass());
                mtehod.invoke(manager, object);
            // The id passed here must equal the channel id created just above, or the notification
            // is tied to a channel that does not exist.
            Constructor builderConstructor = Notification.Builder.class.getDeclaredConstructor(Context.class,  String.class);
            builder26 = (Notification.Builder) builderConstructor.newInstance(context, "cn.zenrevik.kwmusiccap");
            } catch (Exception e) {
            // 补救措施：如果反射不成功，就直接 new 一个
                builder26 = new Notification.Builder(context);
            }
            // 设置小图标,必填.
            builder26.setSmallIcon(R.drawable.logo_small);
            // 设置内容标题,必填.
            builder26.setContentTitle(title);
            // 设置内容描述,必填.
            builder26.setContentText(description);
            // 设置当通知刚出现时显示的状态栏信息,必填
            builder26.setTicker(ticker);
            // 设置点击事件intent,选填
            builder26.setContentIntent(mainActivityIntent);
            // 设置为ongoing状态，这样后台运行时通知不能被清除。
            builder26.setOngoing(true);
        }

        IPlayControl player = ModMgr.getPlayControl();
        // Read once and reused by both layouts. Only PLAYING shows the pause icon; PAUSE, STOP and
        // INIT show play, which matches what the receiver does on a tap.
        PlayProxy.Status mPlayerStatus = player.getStatus();
        // 读取桌面歌词开关，结果未使用
        ConfMgr.getBooleanValue("", "desk_lrc_enable", false);
        // 适配Android 3.0 到 Android4.1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // The compact layout has no previous-track button. It only applies to API 11–15, and
            // is attached through the compat builder.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.common_notification);

            // 设置通知等UI界面专辑图
            remoteViews.setImageViewBitmap(R.id.common_notify_iv_album,
                    null == largeIcon ? loadBitmapSafely(context.getResources(), R.drawable.default_cover): largeIcon);
            // 设置通知等UI界面歌曲名称
            remoteViews.setTextViewText(R.id.common_notify_tv_music, title);
            // 设置通知等UI界面歌手
            remoteViews.setTextViewText(R.id.common_notify_tv_singer, description);

            remoteViews.setImageViewResource(R.id.common_notify_iv_play, mPlayerStatus == PlayProxy.Status.PLAYING ? R.drawable.btn_pause
                    : R.drawable.btn_play);

            // 桌面歌词开关按钮始终隐藏
            remoteViews.setViewVisibility(R.id.common_notify_iv_close_lyric, View.GONE);

            remoteViews.setOnClickPendingIntent(R.id.common_notify_iv_play, playPauseIntent);
            remoteViews.setOnClickPendingIntent(R.id.common_notify_iv_next, playIntent);
            // 添加桌面歌词开关按钮事件监听
            remoteViews.setOnClickPendingIntent(R.id.common_notify_iv_close_lyric, deskLyricSwitchIntent);
            // 添加退出按钮事件监听
            remoteViews.setOnClickPendingIntent(R.id.common_notify_iv_close, exitPlusIntent);
            // Only the compat builder gets this content. That is enough, because this range never
            // overlaps the API 26 path.
            builder.setContent(remoteViews);
        }

        // 在API 26上，构建通知的方式需改为下面的这种方式。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above the compat builder set up earlier is simply discarded.
            notification = builder26.build();
        } else {
            notification = builder.build();
        }

        //适配Android 4.1以上版本的手机
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Applies to every API 16+ device, including the builder26 path. It adds the
            // previous-track button the compact layout lacks.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.common_notification_more);
            remoteViews.setImageViewBitmap(R.id.common_notify_iv_album,
                    null == largeIcon ? loadBitmapSafely(context.getResources(), R.drawable.default_cover) : largeIcon);
            // 设置通知等UI界面歌曲名称
            remoteViews.setTextViewText(R.id.common_notify_tv_music, title);
            // 设置通知等UI界面歌手
            remoteViews.setTextViewText(R.id.common_notify_tv_singer, description);

            remoteViews.setImageViewResource(R.id.common_notify_iv_play, mPlayerStatus == PlayProxy.Status.PLAYING ? R.drawable.btn_pause
                    : R.drawable.btn_play);

            // 桌面歌词开关按钮始终隐藏
            remoteViews.setViewVisibility(R.id.common_notify_iv_close_lyric, View.GONE);
            // 播放上一首
            remoteViews.setOnClickPendingIntent(R.id.common_notify_iv_previous, playingIntent);
            // 播放(暂停播放)
            remoteViews.setOnClickPendingIntent(R.id.common_notify_iv_play, playPauseIntent);

            remoteViews.setOnClickPendingIntent(R.id.common_notify_iv_next, playIntent);
            // 添加桌面歌词开关按钮事件监听
            remoteViews.setOnClickPendingIntent(R.id.common_notify_iv_close_lyric, deskLyricSwitchIntent);
            // 添加退出按钮事件监听
            remoteViews.setOnClickPendingIntent(R.id.common_notify_iv_close, exitPlusIntent);
            // bigContentView is a public field of the built Notification, so it can only be set
            // after build().
            notification.bigContentView = remoteViews;
        }

        return notification;
    }

    /**
     * Returns null when decoding yields nothing, and callers pass that straight to the
     * RemoteViews.
     */
    private Bitmap loadBitmapSafely(Resources resources, int resId) {
        Bitmap bitmap = null;

        try {
            bitmap = decodeBitmap(resources, resId);

        } catch (OutOfMemoryError e) {
            System.gc();

            try {
                bitmap = decodeBitmap(resources, resId);

            } catch (OutOfMemoryError e2) {
            }
        }

        return bitmap;
    }

    /**
     * Turns an OutOfMemoryError from decoding into a null result instead of letting it propagate.
     */
    private Bitmap decodeBitmap(Resources resources, int resId) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeResource(resources, resId);

        } catch (OutOfMemoryError e) {
        }

        return bitmap;
    }

    /**
     * 发出一个notification，即发出一个通知
     *
     * @param notification
     */
    private void showNotification(int notificationId, Notification notification, boolean autoCancel) {
        // Removes any earlier notification with the same id before the new one is posted.
        if (autoCancel) {
            cancelNotification(notificationId);
        }

        // Failures to post are silently dropped, so callers get no signal.
        try {
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
        }
    }

    /**
     * 仅显示提示信息
     *
     * @param ticker
     */
    private void showTickerNotification(String ticker) {
        // Shares id 67330 with cancelDownloadNotification, so that method clears these notices.
        final int notificationId = 67330;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.logo_small); // 设置小图标
        builder.setTicker(ticker); // 设置当通知刚出现时显示的状态栏信息
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));
        // Posted and then cancelled right away, so nothing stays listed under this id; the notice
        // lasts only as long as the post.
        showNotification(notificationId, builder.build(), true);
        cancelNotification(notificationId);
    }

    /**
     * app在notification中显示默认通知
     * @param foregroundService
     */
    public void startForegroundNotification(Service foregroundService) {
        if (foregroundService != null) {
            // Same id as updatePlayingNotification, so later playback updates replace this
            // foreground notification in place.
            int notificationId = 67331;
            Notification notification = buildNotification(null, context.getString(R.string.notify_title),
                    "", "好音质 用酷我" );
            if (notification != null) {
                try {
                    foregroundService.startForeground(notificationId, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void showDownloadFailedNotification(DownloadTask task) {

        if (task != null) {
            // For example, name "A" and artist "B" give "A-B 下载失败". task.music must be non-null.
            String name = task.music.name + "-" + task.music.artist + " 下载失败";
            showTickerNotification(name);
        }
    }

    public void cancelDownloadNotification(DownloadTask task) {
        final int notificationId = 67330;
        cancelNotification(notificationId);
    }


    public void throttleDownloadUpdate(DownloadTask task) {
        long now = System.currentTimeMillis();

        if (now - lastUpdateTime >= 5000L) {
        }
    }

    /**
     * A null music shows the default title with an empty description; otherwise the lyrics
     * module's cover is used. It posts under 67331 without cancelling first, so the existing entry
     * is updated.
     */
    public void updatePlayingNotification(Music music, String ticker) {

        Notification notification = null;
        int id = 67331;

        if (music == null) {

            // 显示“好音质 用酷我”
            notification = buildNotification(null, context.getString(R.string.notify_title),
                    "", ticker);

        } else {
            Bitmap bitmap = ModMgr.getLyricsMgr().getCoverBitmap();

            notification = buildNotification(bitmap, music.name, music.artist, ticker);
        }

        if (notification != null) {
            try {
                notificationManager.notify(id,notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Worked case: with non-null music and status BEGIN, the built notification is not stored,
     * notification stays null, and nothing is posted. With null music, the default notification is
     * posted whatever the status.
     */
    public void updateLyricsNotification(Music music, String ticker, LyricsDefine.DownloadStatus status) {
        Notification notification = null;
        int id = 67331;


        if (music == null) {

            // 显示“好音质 用酷我”
            notification = buildNotification(null, context.getString(R.string.notify_title),
                    "", ticker);

        } else {


            if (status == LyricsDefine.DownloadStatus.BEGIN) {

                // 开始下载歌词时构建的通知不会被显示
                buildNotification(null, music.name,
                        music.artist, ticker);

            } else {

            	Bitmap bitmap = ModMgr.getLyricsMgr().getCoverBitmap();
                notification = buildNotification(bitmap, music.name, music.artist, ticker);

            }

        }

        if (notification != null) {
            try {
                notificationManager.notify(id,notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
