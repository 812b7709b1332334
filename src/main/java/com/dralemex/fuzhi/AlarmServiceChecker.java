package com.dralemex.fuzhi;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * This class' task is to verify the correctness of the app state
 */
public class AlarmServiceChecker extends BroadcastReceiver {

	/**
	 * This callback is called as the alarm is triggered:
	 *  - we first send a broadcast to the service to ask for a response
	 *  - then we start a task that will check if the service is responding or not
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// We send a test broadcast to the service, and then run the task to check the response
		context.sendBroadcast(new Intent("UNIVERSAL_COPY_CHECK"));
		// The check runs 5000 ms later on this thread's looper, so the service has five seconds to
		// answer the test broadcast before it is judged unresponsive.
		new Handler().postDelayed(new AlarmCheckTask(this, context), 5000);
	}

	/**
	 * Static method to check whether the service answered the test broadcast
	 */
	public static void checkServiceResponding(final Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// If the service responded, just clear the flag
		if (prefs.getBoolean("PREF_SERVICE_RESPONDS", false)) {
			// The flag is cleared so each alarm cycle starts from "no answer"; a leftover true
			// would hide a failure at the next check.
			prefs.edit().remove("PREF_SERVICE_RESPONDS").apply();
			return;
		}

		// Nobody answered: deactivate the service
		Log.d("universal_copy", "ALARM - The service is not responding");
		// Read before deactivate is called, so the notification decision uses the state from
		// before this check.
		boolean wasActive = prefs.getBoolean("service_active", false);
		UniversalCopyService.deactivate(context);

		// Show a notification to alert the user - only if the service was active or if the last notification
		// was shown more than 24 hours ago
		long lastTime = prefs.getLong("PREF_LAST_NOTIF_TIME", 0);
		long currentTime = System.currentTimeMillis();

		// A service that was already inactive notifies at most once a day. A lastTime of 0 means
		// no notification has been shown yet, so it passes the check.
		if (!wasActive && currentTime - lastTime <= AlarmManager.INTERVAL_DAY) {
			return;
		}

		// Stored before notifying, so the 24-hour window starts from this notification.
		prefs.edit().putLong("PREF_LAST_NOTIF_TIME", currentTime).apply();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.abc_ic_clear_material)
				.setVibrate(null)
				.setContentTitle(context.getResources().getString(R.string.service_stopped_notification_title))
				.setContentText(context.getResources().getString(R.string.service_stopped_notification))
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setColor(context.getResources().getColor(R.color.colorPrimary))
				.setShowWhen(false);

		// Create the intent when the notification is tapped
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		builder.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
				.NOTIFICATION_SERVICE);
		// A fixed id makes each new notification replace the previous one instead of stacking.
		notificationManager.notify(1, builder.build());
		try {
			AppUtils.trackEvent((MainApplication) context.getApplicationContext(), "MISC",
					"ACCESSIBILITY_NOT_RESPONDING");
		} catch (Exception ignored) {
			// Tracking failures are ignored
		}
	}

	/**
	 * Schedule a repeating alarm (every 30 minutes) so that it's regularly checked if the AccessibilityService
	 * is responding to our broadcasts
	 */
	public static void scheduleAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, AlarmServiceChecker.class);
		// Same intent target and request code 0 as in cancelAlarm; both must match, or cancel will
		// not find this PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

		// ELAPSED_REALTIME does not wake the device, so a check due during sleep runs at the next
		// wake-up, and inexact timing lets the system batch it.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
				AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
	}

	/**
	 * Cancel the alarm
	 */
	public static void cancelAlarm(Context context) {
		Intent alarmIntent = new Intent(context, AlarmServiceChecker.class);
		// Must match the intent and request code used in scheduleAlarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
}
