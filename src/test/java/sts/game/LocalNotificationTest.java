/*
 * Tests how scheduled local notifications become alarms, how the receiver stacks them into one
 * shown notification, and how entries and preferences persist in the local_notifications
 * preferences. Entries are stored by index as a count plus keys such as 0:notificationKeyCrc. They
 * are written when the activity stops and on boot, and past entries are dropped then. Broadcasts
 * are delivered by idling the main looper. Launches go through GameHost, which resets the engine
 * record.
 */
package sts.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import sts.al.ArcaneLegends;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
	private Application m_context;
	/**
	 * Whole seconds, the unit scheduleLocalNotification takes; alarms are set in milliseconds.
	 */
	private long m_nowSeconds;

	@Before
	public void setUp()
	{
		m_context = RuntimeEnvironment.getApplication();
		m_nowSeconds = System.currentTimeMillis() / 1000;
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms()
	{
		return shadowOf(m_context.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	private SharedPreferences stored()
	{
		return m_context.getSharedPreferences("local_notifications", Context.MODE_PRIVATE);
	}

	private void schedule(GameActivity.Renderer renderer, int crc, int instance, String text, long seconds)
	{
		// The long message is "long " plus the text and the short message is the text, e.g. "long
		// hello" and "hello".
		renderer.scheduleLocalNotification(crc, instance, ("long " + text).getBytes(StandardCharsets.UTF_8), text.getBytes(StandardCharsets.UTF_8), seconds);
	}

	@Test
	public void scheduleSetsTheAlarmAndStoresTheEntryAndCancelRemovesBoth()
	{
		ActivityController<ArcaneLegends> controller = GameHost.launch();
		GameActivity.Renderer renderer = GameHost.renderer(controller.get());
		schedule(renderer, 7, 2, "hello", m_nowSeconds + 3600);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
		// The trigger time is the given seconds times 1000, one hour ahead here.
		assertEquals((m_nowSeconds + 3600) * 1000, alarm.getTriggerAtMs());
		// Each crc and instance pair gets its own pending intent request code.
		assertEquals(NotificationData.buildPendingIntentKey(7, 2), shadowOf(alarm.operation).getRequestCode());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("sts.al.notification.add", intent.getAction());
		assertEquals("long hello", intent.getStringExtra("long_message"));
		assertEquals("hello", intent.getStringExtra("short_message"));
		assertEquals(7, intent.getIntExtra("notification_key_crc", 0));
		assertEquals(2, intent.getIntExtra("instance_key", 0));
		// A freshly scheduled entry is not marked restored; the default true makes a missing extra
		// fail.
		assertFalse(intent.getBooleanExtra("restored_from_the_past", true));

		// Stopping saves the list: one entry.
		controller.stop();
		assertEquals(1, stored().getInt("count", 0));
		controller.restart();
		schedule(renderer, 7, 2, "again", m_nowSeconds + 7200);
		// Rescheduling the same key and cancelling it leaves no alarm, and the next save stores no
		// entries.
		renderer.cancelLocalNotification(7, 2);
		assertTrue(alarms().isEmpty());
		controller.stop();
		assertEquals(0, stored().getInt("count", -1));
	}

	@Test
	public void preferencesSurviveStopAndStartAndReadFalseWhileStopped()
	{
		ActivityController<ArcaneLegends> controller = GameHost.launch();
		GameActivity.Renderer renderer = GameHost.renderer(controller.get());
		// Defaults: push notifications on, preference not yet recorded.
		assertTrue(renderer.getPushNotificationsEnabled());
		assertFalse(renderer.getNotificationsPreferenceExists());

		renderer.setPushNotificationsEnabled(false);
		renderer.setNotificationsPreferenceExists(true);
		controller.stop();
		// While stopped a set is lost and a read gives false; after restart the values set before
		// stop return.
		renderer.setPushNotificationsEnabled(true);
		assertFalse(renderer.getNotificationsPreferenceExists());
		controller.restart();
		assertFalse(renderer.getPushNotificationsEnabled());
		assertTrue(renderer.getNotificationsPreferenceExists());
	}

	private void storePreferenceAndEntries(NotificationData... entries)
	{
		NotificationList list = new NotificationList();
		list.addAll(Arrays.asList(entries));
		// Writes the preference flag that lets the receiver show anything, plus the entries, in
		// the stored format.
		SharedPreferences.Editor editor = stored().edit().putBoolean("notifications_preference_exists", true);
		list.save(editor);
		editor.commit();
	}

	private void add(int crc, int instance, String text)
	{
		// An explicit intent to the receiver with the add action and the extras an alarm carries.
		m_context.sendBroadcast(new Intent(m_context, ArcaneLegends.NotificationReceiver.class).setAction("sts.al.notification.add")
				.putExtra("long_message", "long " + text).putExtra("short_message", text)
				.putExtra("notification_key_crc", crc).putExtra("instance_key", instance));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification shown()
	{
		// The receiver posts under notification id 0.
		return shadowOf(m_context.getSystemService(NotificationManager.class)).getNotification(0);
	}

	@Test
	public void receiverStacksEntriesIntoOneNotificationAndClears()
	{
		// Marks the app as in the background so the receiver may show.
		GameActivity.ms_applicationInForeground = false;
		add(5, 1, "first");
		// Without the stored preference flag, nothing is shown.
		assertNull(shown());

		storePreferenceAndEntries();
		add(5, 1, "first");
		Notification one = shown();
		assertEquals(GameActivity.ms_applicationName, one.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("long first", one.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping relaunches with the local_notification type and the entry's crc.
		Intent tap = shadowOf(one.contentIntent).getSavedIntent();
		assertEquals("local_notification", tap.getStringExtra("notification_launch_type"));
		assertEquals(5, tap.getIntExtra("notification_key_crc", 0));

		add(1, -1, "push");
		add(5, 1, "first again");
		Notification stacked = shown();
		// The re-added 5/1 entry replaces the earlier one and comes after push, so there are two
		// lines, not three.
		assertEquals("2 new notifications", stacked.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("[push, first again]", Arrays.toString(stacked.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
		add(1, -1, "push again");
		// The tap intent follows the newest entry: push_notification after the 1/-1 entry, and no
		// type at all after the 0/3 one.
		assertEquals("push_notification", shadowOf(shown().contentIntent).getSavedIntent().getStringExtra("notification_launch_type"));
		add(0, 3, "plain");
		assertFalse(shadowOf(shown().contentIntent).getSavedIntent().hasExtra("notification_launch_type"));

		// Dismissing sends the delete intent, the clear action.
		m_context.getSystemService(NotificationManager.class).cancelAll();
		// Cancelling does not deliver the delete intent here, so the test sends it itself.
		Intent delete = shadowOf(stacked.deleteIntent).getSavedIntent();
		assertEquals("sts.al.notification.clear", delete.getAction());
		m_context.sendBroadcast(delete);
		shadowOf(Looper.getMainLooper()).idle();
		add(5, 1, "after clear");
		// After clearing, a single entry shows its long text again rather than a count.
		assertEquals("long after clear", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The activity's start clears it; in the foreground nothing is shown.
		ActivityController<ArcaneLegends> controller = GameHost.launch();
		shadowOf(Looper.getMainLooper()).idle();
		// Launching the activity clears the shown notification.
		assertNull(shown());
		add(6, 1, "in the foreground");
		assertNull(shown());
		controller.pause().stop();
	}

	@Test
	public void bootSetsEveryStoredAlarmAgainAndPurgesThePast()
	{
		// One entry a minute in the past, one ten minutes ahead.
		storePreferenceAndEntries(new NotificationData(3, 1, "long past", "past", m_nowSeconds - 60),
				new NotificationData(4, 1, "long later", "later", m_nowSeconds + 600));
		m_context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
		// Both get alarms on boot, the past one too.
		assertEquals(2, alarms.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms)
		{
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			boolean past = intent.getIntExtra("notification_key_crc", 0) == 3;
			// Only the past entry is flagged restored_from_the_past; the default is the opposite
			// value, so a missing extra fails.
			assertEquals(past, intent.getBooleanExtra("restored_from_the_past", !past));
			assertEquals(NotificationData.buildPendingIntentKey(past ? 3 : 4, 1), shadowOf(alarm.operation).getRequestCode());
		}
		// The stored list then holds only the later entry, crc 4, at index 0.
		assertEquals(1, stored().getInt("count", 0));
		assertEquals(4, stored().getInt("0:notificationKeyCrc", 0));
	}

	@Test
	public void savingPurgesPastEntriesAndKeepsLaterOnes()
	{
		ActivityController<ArcaneLegends> controller = GameHost.launch();
		GameActivity.Renderer renderer = GameHost.renderer(controller.get());
		// Five seconds past and five ahead; the later one must still be ahead when the stop saves.
		schedule(renderer, 8, 1, "past", m_nowSeconds - 5);
		schedule(renderer, 9, 1, "later", m_nowSeconds + 5);
		controller.pause().stop();

		// Saving kept only crc 9.
		assertEquals(1, stored().getInt("count", 0));
		assertEquals(9, stored().getInt("0:notificationKeyCrc", 0));
		assertEquals("later", stored().getString("0:shortMessage", ""));
	}
}
