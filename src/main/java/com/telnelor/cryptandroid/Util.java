/*
 * Keeps every stored value in one private preferences file shared by the activities, the receiver
 * and the tests, and posts status messages on a single notification channel.
 */
package com.telnelor.cryptandroid;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared helpers: the app's preferences, the action of the status broadcast, and notifications.
 */
public class Util {

	/**
	 * Action of the broadcast that reports a device (un)registration, with the extras
	 * AccountName and Status (1 registered, 2 unregistered, else an error).
	 */
	public static final String UPDATE_UI_INTENT = "com.telnelor.cryptandroid.UPDATE_UI";

	private static final String SHARED_PREFS = "CRYPTANDROID_PREFS";

	private static final String CHANNEL_ID = "status";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Shows the message as a status-bar notification.
	 */
	public static void generateNotification(Context context, String message) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String appName = context.getString(R.string.app_name);
		// Calling this each time is harmless, since creating a channel whose ID already exists
		// leaves its user settings as they are.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
				NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.status_icon)
				.setContentTitle(appName)
				.setContentText(message)
				.setAutoCancel(true)
				.build();
		// The fixed ID 0 means each new message replaces the previous notification instead of
		// adding another.
		manager.notify(0, notification);
	}
}
