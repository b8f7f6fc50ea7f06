/*
 * Builds and posts Android status-bar notifications through the system NotificationManager, with a
 * set of fixed ID constants that callers use to post, replace or cancel each kind of notification.
 * The download path fills a NotificationCompat builder with icons, text and a progress bar, posts
 * it through notify(), and returns the builder to the caller. The push path builds its own
 * notification and posts it straight to the manager under one fixed ID. The manager is looked up
 * from the given Context on every call, so no state is kept between calls.
 */
package cn.zenrevik.base.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import cn.zenrevik.mod.push.PushMsgBody;

public class NotificationUtils
{
    /**
     * Each kind of notification has its own ID. Posting again with the same ID replaces the
     * earlier notification of that kind, and cancel() takes the same value to remove it.
     */
    public static final int     NOTIFICATION_ID_PLAY                    = 67329;
    public static final int     NOTIFICATION_ID_DOWNLOAD                = 67330;
    public static final int     NOTIFICATION_ID_LOGIN                   = 67331;
    public static final int     NOTIFICATION_ID_WIFISHARE               = 67332;
    public static final int     NOTIFICATION_ID_PUSHMSG_PLIST           = 67333;
    public static final int     NOTIFICATION_ID_PUSHMSG_SONG            = 67334;
    public static final int     NOTIFICATION_ID_PUSHMSG_SKIN            = 67335;
    public static final int     NOTIFICATION_ID_PUSHMSG_ALBUM           = 67336;
    public static final int     NOTIFICATION_ID_REALPUSH                = 67337;
    public static final int     NOTIFICATION_ID_DOWNLOAD_GAME           = 67338;

    /**
     * Removes whatever notification is currently posted under this ID, using a manager fetched
     * from the context.
     */
    public static void cancel(Context paramContext, int paramInt)
    {
        getNotificationManager(paramContext).cancel(paramInt);
    }

    // Tries to load the bitmap a second time if the first attempt runs out of memory
    private static Bitmap getBitmap(Resources paramResources, int paramInt)
    {
        Bitmap localBitmap = null;
        try
        {
            localBitmap = loadBitmap(paramResources, paramInt);
            return localBitmap;
        }
        catch (OutOfMemoryError localOutOfMemoryError1)
        {
            try
            {
                localBitmap = loadBitmap(paramResources, paramInt);
            }
            catch (OutOfMemoryError localOutOfMemoryError2)
            {
                localBitmap = null;
            }
        }
        return localBitmap;
    }

    public static NotificationManager getNotificationManager(Context paramContext)
    {
        return (NotificationManager)paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns null instead of throwing when decoding runs out of memory, so callers must check the
     * result for null before using it.
     */
    private static Bitmap loadBitmap(Resources paramResources, int paramInt)
    {
        Bitmap localBitmap = null;
        try
        {
            localBitmap = BitmapFactory.decodeResource(paramResources, paramInt);
        }
        catch (OutOfMemoryError localOutOfMemoryError)
        {
        }
        return localBitmap;
    }

    /**
     * When cancelFirst is true, the existing notification with this ID is cancelled first, so it
     * is posted fresh rather than updated in place. Any exception from posting is swallowed, so a
     * failed post is silent.
     */
    public static void notify(Context context, int notificationId, Notification notification, boolean cancelFirst)
    {
        if (cancelFirst)
            cancel(context, notificationId);
        try
        {
            getNotificationManager(context).notify(notificationId, notification);
            return;
        }
        catch (Exception localException)
        {
        }
    }

    /**
     * Posts a download progress notification and returns the builder, so the caller can change the
     * progress and post it again under the same ID. The large icon is set only when the bitmap
     * decodes to a non-null value.
     */
    public static NotificationCompat.Builder notifyDownLoad(Context context, int notificationId, String title, String text, boolean cancelFirst, String ticker, int progress, PendingIntent contentIntent)
    {
        NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(context);
        localBuilder.setSmallIcon(2130837719);
        if (getBitmap(context.getResources(), 2130837720) != null)
            localBuilder.setLargeIcon(getBitmap(context.getResources(), 2130837720));
        localBuilder.setContentTitle(title);
        localBuilder.setContentText(text);
        localBuilder.setTicker(ticker);
        localBuilder.setContentIntent(contentIntent);
        // The maximum is fixed at 100, so progress works as a percentage. A progress of exactly 0
        // switches to the indeterminate bar: 0 shows an animated bar, while 35 shows a bar 35%
        // full.
        localBuilder.setProgress(100, progress, progress == 0);
        // Not ongoing, so the user can swipe the notification away even while the download runs.
        localBuilder.setOngoing(false);
        notify(context, notificationId, localBuilder.build(), cancelFirst);
        return localBuilder;
    }

    public static void notifyPushMsg(Context context, PendingIntent contentIntent, PushMsgBody pushMsgBody, boolean silent)
    {
        NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(context);
        // Fallback title, used only when the string resource lookup below throws.
        String str = "悦听";
        try
        {
            str = context.getResources().getString(2131165190);
        }
        catch (Exception localException)
        {
        }
        localBuilder.setContentTitle(str);
        localBuilder.setContentText(pushMsgBody.getContent());
        localBuilder.setSmallIcon(2130837794);
        localBuilder.setWhen(System.currentTimeMillis());
        localBuilder.setContentIntent(contentIntent);
        Notification localNotification = localBuilder.build();
        // Tapping the notification dismisses it.
        localNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager localNotificationManager = getNotificationManager(context);
        // When silent is true the notification only vibrates; otherwise it also plays a sound.
        if (silent)
        {
            localNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        else
        {
            localNotification.defaults |= Notification.DEFAULT_SOUND;
            localNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // Each push message replaces the previous one.
        // Unlike notify(), exceptions from posting are not caught here.
        localNotificationManager.notify(NOTIFICATION_ID_REALPUSH, localNotification);
    }
}
