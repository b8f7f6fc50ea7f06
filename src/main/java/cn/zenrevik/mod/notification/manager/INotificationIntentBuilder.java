package cn.zenrevik.mod.notification.manager;

import android.app.PendingIntent;
import android.content.Context;

/**
 * Makes the PendingIntents behind the notification's parts from KwNotificationManager's action
 * codes; null for a code it doesn't know.
 */
public interface INotificationIntentBuilder {
    PendingIntent createIntentForAction(int action, Context context);
}
