/*
 * Maps the numeric action codes used by KwNotificationManager to PendingIntents. 67333 opens
 * WelcomeActivity as a launcher main intent. The other known codes send broadcasts whose action
 * strings NotificationReceiver compares against. Any unlisted code returns null.
 */
package cn.zenrevik.mod.notification.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.zenrevik.kwmusiccap.WelcomeActivity;

public class NotificationIntentBuilderImpl implements INotificationIntentBuilder {

	@Override
	public PendingIntent createIntentForAction(int action, Context context) {
		PendingIntent intent = null;
		switch (action) {
		case 67333:
			Intent mainIntent = new Intent(context, WelcomeActivity.class);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.setAction(Intent.ACTION_MAIN);
			// 点击通知打开欢迎页
			intent = PendingIntent.getActivity(context, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 67334:
			// All broadcasts share request code 0, but each has a distinct action string, so they
			// remain separate PendingIntents. FLAG_UPDATE_CURRENT reuses a matching one rather
			// than creating another.
			intent = PendingIntent.getBroadcast(context, 0, new Intent("kuwo.musichd_car.pre"),
					PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 67335:
			intent = PendingIntent.getBroadcast(context, 0, new Intent("kuwo.musichd_car.next"),
					PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 67336:
			intent = PendingIntent.getBroadcast(context, 0, new Intent("kuwo.musichd_car.playing"),
					PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 67337:
			intent = PendingIntent.getBroadcast(context, 0, new Intent("kuwo.musichd_car.desklrc.enable"),
					PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 67343:
			intent = PendingIntent.getBroadcast(context, 0, new Intent("kuwo.musichd_car.exitapp"),
					PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		}

		return intent;
	}
}
