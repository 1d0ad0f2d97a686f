/*
 * Posts a notification with the given id, title and body. On Android O and later it first
 * registers the toms channel, which the builder requires there.
 */
package com.solrorel.toms.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.solrorel.toms.R;

/**
 * Posts the app's notifications.
 */
public class SmartNotification {

	private static final String CHANNEL = "toms";

	public static void showNotification(Context context, int id, String title, String body) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists is allowed, so this step runs on every call.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "TOMS", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.icontcat).setContentTitle(title).setContentText(body).setAutoCancel(true);
		// Posting again with the same id replaces the earlier notification.
		manager.notify(id, builder.build());
	}
}
