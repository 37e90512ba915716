package sts.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Iterator;

/**
 * Keeps scheduled local notifications in memory and in the "local_notifications" preferences file.
 * The list is guarded by synchronizing on it.
 */
public class LocalNotificationManager
{
	private static final boolean ms_debug = false;

	private static final String ms_localNotificationDataPreferencesFile = "local_notifications";

	private boolean m_notificationsPreferenceExists = false;
	private boolean m_pushNotificationsEnabled = false;
	private final NotificationList m_localNotificationList = new NotificationList();

	public boolean getNotificationsPreferenceExists()
	{
		return m_notificationsPreferenceExists;
	}
	public boolean getPushNotificationsEnabled()
	{
		return m_pushNotificationsEnabled;
	}
	public void setNotificationsPreferenceExists(boolean value)
	{
		m_notificationsPreferenceExists = value;
	}
	public void setPushNotificationsEnabled(boolean value)
	{
		m_pushNotificationsEnabled = value;
	}

	public void load(Context context)
	{
		// Get the local notification data file.
		SharedPreferences localNotificationData = context.getSharedPreferences(ms_localNotificationDataPreferencesFile, Context.MODE_PRIVATE);

		// Get the push notification preference information.
		m_notificationsPreferenceExists = localNotificationData.getBoolean("notifications_preference_exists", false);
		// Push defaults to enabled, while the "exists" flag defaults to false. This lets callers
		// tell a stored choice from the default.
		m_pushNotificationsEnabled = localNotificationData.getBoolean("push_notifications_enabled", true);

		// Load the local notification list.
		synchronized(m_localNotificationList)
		{
			m_localNotificationList.clear();
			m_localNotificationList.load(localNotificationData);
		}
	}

	public void save(Context context)
	{
		// Create an editor to use to update the local notification data preference file.
		SharedPreferences.Editor editor = context.getSharedPreferences(ms_localNotificationDataPreferencesFile, Context.MODE_PRIVATE).edit();

		// Save the current system time in ms.
		long currentSystemTime = System.currentTimeMillis();

		// Clear all values from the preferences file.
		editor.clear();

		// Presist the preferences.
		editor.putBoolean("notifications_preference_exists", m_notificationsPreferenceExists);
		editor.putBoolean("push_notifications_enabled", m_pushNotificationsEnabled);

		// Presist the local notification list.
		synchronized(m_localNotificationList)
		{
			// Purge all past notifications.
			Iterator<NotificationData> iterator = m_localNotificationList.iterator();
			// Past entries are dropped only here, so the in-memory list may still hold them until
			// the next save.
			while (iterator.hasNext())
			{
				// If the timestamp is in the past, then remove it from the list.
				NotificationData notificationData = iterator.next();
				// Stored timestamps are in seconds, for example 90 becomes 90000 ms. An entry due
				// exactly now is also purged.
				long timestamp = notificationData.m_timestamp * 1000;
				if (timestamp <= currentSystemTime)
					iterator.remove();
			}

			// Save the local notification list.
			m_localNotificationList.save(editor);
		}

		// Apply the preference changes asynchronously.
		editor.apply();
	}

	public void scheduleLocalNotification(Context context, int notificationCrc, int instanceKey, String longMessage, String shortMessage, long timestampInSeconds)
	{
		// Determine whether the timestamp in milliseconds is in the past.
		long currentSystemTimeInMilliseconds = System.currentTimeMillis();
		long timestampInMilliseconds = timestampInSeconds * 1000;
		// Past times are still scheduled, and the alarm then fires right away. The flag lets the
		// receiver know this happened.
		boolean restoredFromThePast = timestampInMilliseconds < currentSystemTimeInMilliseconds;

		// Schedule a local notification using an alarm.
		Intent intent = new Intent(context, NotificationReceiver.ms_notificationReceiverClass);

		// Set the intent action.
		intent.setAction(NotificationReceiver.ms_addAction);

		// Set the intent package to the application's package name so that the intent is explicit.
		intent.setPackage(GameActivity.ms_packageName);

		// Start in a new task and reuse the activity at the top of the stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Pass extra data associated with the notification.
		intent.putExtra("long_message", longMessage);
		intent.putExtra("short_message", shortMessage);
		intent.putExtra("notification_key_crc", notificationCrc);
		intent.putExtra("instance_key", instanceKey);
		intent.putExtra("restored_from_the_past", restoredFromThePast);

		// Construct the notification data
		NotificationData notificationData = new NotificationData(
			notificationCrc,
			instanceKey,
			longMessage,
			shortMessage,
			timestampInSeconds
		);

		// Construct the PendingIntent that will be used by the alarm.
		int notificationKey = notificationData.buildPendingIntentKey();
		PendingIntent pendingIntent;
		try
		{
			// The request code identifies the alarm. Scheduling the same key again reuses this
			// PendingIntent with the new extras, and setting it replaces the earlier alarm.
			pendingIntent = PendingIntent.getBroadcast(
				context,
				notificationKey,
				intent,
				NotificationData.buildPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
			);
		}
        catch (SecurityException ex)
        {
			// Nothing is scheduled or stored in this case.
			Log.d(GameActivity.ms_packageName, "LocalNotificationManager::scheduleLocalNotification: Unable to schedule local notification because of an exception:  " + ex);
        	return;
        }

		// Get the alarm service so that a local notification can be created or updated.
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Without the alarm service the entry is still added to the list and persisted.
		if (alarmManager != null)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestampInMilliseconds);
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		}

		// Store the notification data in the local notification list.
		synchronized(m_localNotificationList)
		{
			// Add notification to the local notification list.
			m_localNotificationList.add(notificationData);
		}
	}

	/**
	 * Sets the alarm of every stored entry again, as scheduling first set it. The list is emptied
	 * first, so scheduling adds each entry back once.
	 */
	public void rescheduleAllLocalNotifications(Context context)
	{
		NotificationList notifications = new NotificationList();
		synchronized(m_localNotificationList)
		{
			notifications.addAll(m_localNotificationList);
			m_localNotificationList.clear();
		}

		for (NotificationData notificationData : notifications)
		{
			scheduleLocalNotification(context, notificationData.m_notificationKeyCrc, notificationData.m_instanceKey, notificationData.m_longMessage, notificationData.m_shortMessage, notificationData.m_timestamp);
		}
	}

	/**
	 * Removes every entry for the pair, so duplicates left by repeated scheduling are all
	 * canceled.
	 */
	public void cancelLocalNotification(Context context, int notificationCrc, int instanceKey)
	{
		// Search the notification list for the notification with the same notification key to cancel.
		synchronized(m_localNotificationList)
		{
			// Find the notification data with the specified notification key.
			NotificationData notificationData = m_localNotificationList.find(notificationCrc, instanceKey);
			while (notificationData != null)
			{
				// Generate a notification key that can uniquely identify the notification.
				int notificationKey = notificationData.buildPendingIntentKey();

				// Get the alarm service and cancel that alarm associated with this notification data.
				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				if (alarmManager != null)
				{
					Intent intent = new Intent(context, NotificationReceiver.ms_notificationReceiverClass);
					// Match the action and package of the scheduled intent so the same alarm is found.
					intent.setAction(NotificationReceiver.ms_addAction);
					intent.setPackage(GameActivity.ms_packageName);
					// Extras are left out because PendingIntent matching ignores them. The request
					// code, action, package and component must match the scheduled intent.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationKey, intent, NotificationData.buildPendingIntentFlags(0));
					alarmManager.cancel(pendingIntent);
				}

				// Remove the notification data from the list.
				m_localNotificationList.remove(notificationData);

				// Find the next notification that should be canceled.
				notificationData = m_localNotificationList.find(notificationCrc, instanceKey);
			}
		}
	}
}
