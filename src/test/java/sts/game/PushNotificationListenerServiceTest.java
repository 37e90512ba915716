/*
 * Drives the app's Firebase messaging service and token handling under Robolectric, checking the
 * notifications the system holds, the broadcasts sent and the engine calls ShadowJni records. Each
 * call to service() builds and creates a new service, and push() builds its messages. The main
 * looper is idled, or the launched game drained, so posted work has run before asserting.
 */
package sts.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.messaging.RemoteMessage;

import stubs.ShadowJni;
import sts.al.ArcaneLegends;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationListenerServiceTest
{
	private final Application m_context = RuntimeEnvironment.getApplication();

	private static ArcaneLegends.PushNotificationListenerService service()
	{
		return Robolectric.buildService(ArcaneLegends.PushNotificationListenerService.class).create().get();
	}

	/**
	 * Arguments alternate key then value and must come in pairs, since an odd count makes the loop
	 * read past the array end; every message also gets the int count entry.
	 */
	private static RemoteMessage push(String... keysAndValues)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("count", 3);
		for (int i = 0; i < keysAndValues.length; i += 2)
			bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
		return new RemoteMessage(bundle);
	}

	private List<Notification> shown()
	{
		return shadowOf(m_context.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void aPushWithAMessageShowsOneNotificationInTheBackground()
	{
		// Marks the notification preference as present and the game as not in the foreground, the
		// case in which a push with text is expected to show a notification.
		m_context.getSharedPreferences("local_notifications", Context.MODE_PRIVATE).edit().putBoolean("notifications_preference_exists", true).commit();
		GameActivity.ms_applicationInForeground = false;
		RemoteMessage silent = push("from", "sender", "level", "5");
		service().onMessageReceived(silent);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the level pair is expected to stay in the data; with no message entry, no add
		// broadcast is sent and nothing is shown.
		assertEquals("{level=5}", silent.data.toString());
		assertTrue(shadowOf(m_context).getBroadcastIntents().isEmpty());
		assertTrue(shown().isEmpty());

		RemoteMessage message = push("message", "Your pet is hungry", "google.message_id", "0:1", "gcm.n.e", "1", "from", "sender",
				"message_type", "gcm", "collapse_key", "sts.al");
		service().onMessageReceived(message);
		shadowOf(Looper.getMainLooper()).idle();
		// The google., gcm. and other keys are expected to be gone, leaving the text, which yields
		// one add broadcast and one notification showing it.
		assertEquals("{message=Your pet is hungry}", message.data.toString());
		Intent add = shadowOf(m_context).getBroadcastIntents().get(0);
		assertEquals("sts.al.notification.add", add.getAction());
		assertEquals(1, add.getIntExtra("notification_key_crc", 0));
		assertEquals(1, shown().size());
		assertEquals("Your pet is hungry", shown().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void newAndRegisteredTokensReachTheEngineAndAMissingTokenPassesNull() throws InterruptedException
	{
		ActivityController<ArcaneLegends> controller = GameHost.launch();
		service().onNewToken("new-token");
		service().onRegistered("registered-token");
		// This broadcast carries no token extra, so the third engine call is expected with null,
		// after the two tokens in the order they were given.
		m_context.sendBroadcast(new Intent("sts.al.notification_token.update").setPackage("sts.al"));
		GameHost.drain(controller.get());
		assertEquals("[updatePushNotificationDeviceToken(new-token), updatePushNotificationDeviceToken(registered-token), updatePushNotificationDeviceToken(null)]",
				ShadowJni.calls("updatePushNotificationDeviceToken").toString());
	}

	@Test
	public void aTokenRequestGivesTheEngineTheInstallationIdUnlessTheActivityIsGone() throws InterruptedException
	{
		ActivityController<ArcaneLegends> controller = GameHost.launch();
		// Run with no activity, the task is expected to make no engine call, so the single call
		// awaited below comes from the renderer's request.
		new GameActivity.PushTokenRequestTask(null).doInBackground();
		GameHost.renderer(controller.get()).requestNotificationToken();
		ShadowJni.await("updatePushNotificationDeviceToken");
		GameHost.drain(controller.get());

		String installationId = ((FirebaseInstallations) FirebaseApp.getInstance().components.get(FirebaseInstallationsApi.class)).getId().getResult();
		assertEquals("[updatePushNotificationDeviceToken(" + installationId + ")]", ShadowJni.calls("updatePushNotificationDeviceToken").toString());
	}
}
