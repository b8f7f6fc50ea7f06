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

/**
 * Posts and cancels system notifications. Posting again with an ID that is already showing
 * replaces that notification.
 */
public class NotificationUtils
{
    /**
     * Each feature has its own ID, so an update replaces only that feature's notification. Keep
     * the values distinct.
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
                Bitmap localBitmap2 = loadBitmap(paramResources, paramInt);
                localBitmap = localBitmap2;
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
        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        return (NotificationManager)paramContext.getSystemService("notification");
    }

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
     * When paramBoolean is true, the existing notification with this ID is cancelled first, so it
     * is posted fresh rather than updated in place. Any exception from posting is swallowed, so a
     * failed post is silent.
     */
    public static void notify(Context paramContext, int paramInt, Notification paramNotification, boolean paramBoolean)
    {
        if (paramBoolean)
            cancel(paramContext, paramInt);
        try
        {
            getNotificationManager(paramContext).notify(paramInt, paramNotification);
            return;
        }
        catch (Exception localException)
        {
        }
    }

    public static NotificationCompat.Builder notifyDownLoad(Context paramContext, int paramInt, String paramString1, String paramString2, boolean paramBoolean, String paramString3, int paramInt2, PendingIntent paramPendingIntent)
    {
        NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(paramContext);
        localBuilder.setSmallIcon(2130837719);
        // The large icon is set only when the bitmap decodes. If it fails, the notification shows
        // just the small icon.
        if (getBitmap(paramContext.getResources(), 2130837720) != null)
            localBuilder.setLargeIcon(getBitmap(paramContext.getResources(), 2130837720));
        localBuilder.setContentTitle(paramString1);
        localBuilder.setContentText(paramString2);
        localBuilder.setTicker(paramString3);
        localBuilder.setContentIntent(paramPendingIntent);
        // Progress is out of 100. A value of 0 shows an indeterminate bar, so 0 means "not
        // started" rather than 0%. For example, 40 shows a bar at 40%.
        localBuilder.setProgress(100, paramInt2, paramInt2 == 0);
        localBuilder.setOngoing(false);
        notify(paramContext, paramInt, localBuilder.build(), paramBoolean);
        // The builder is returned so the caller can change the progress and post again under the
        // same ID.
        return localBuilder;
    }

    public static void notifyPushMsg(Context paramContext, PendingIntent paramPendingIntent, PushMsgBody paramPushMsgBody, boolean paramBoolean)
    {
        NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(paramContext);
        // Used as the title if the string resource cannot be read.
        String str = "悦听";
        try
        {
            str = paramContext.getResources().getString(2131165190);
        }
        catch (Exception localException)
        {
        }
        localBuilder.setContentTitle(str);
        localBuilder.setContentText(paramPushMsgBody.getContent());
        localBuilder.setSmallIcon(2130837794);
        localBuilder.setWhen(System.currentTimeMillis());
        localBuilder.setContentIntent(paramPendingIntent);
        Notification localNotification = localBuilder.build();
        // 16 is Notification.FLAG_AUTO_CANCEL, so tapping the notification dismisses it.
        localNotification.flags |= 16;
        NotificationManager localNotificationManager = getNotificationManager(paramContext);
        // defaults 2 is DEFAULT_VIBRATE and 1 is DEFAULT_SOUND. When paramBoolean is true the
        // notification only vibrates; otherwise it also plays a sound.
        if (paramBoolean)
        {
            localNotification.defaults |= 2;
        }
        else
        {
            localNotification.defaults |= 1;
            localNotification.defaults |= 2;
        }
        // 67337 equals NOTIFICATION_ID_REALPUSH, so each push message replaces the previous one.
        // Unlike notify(), exceptions from posting are not caught here.
        localNotificationManager.notify(67337, localNotification);
    }
}
