package sts.al;

public class ArcaneLegends extends sts.game.GameActivity
//-----------------------------------------------------------------------------------------------------------------------------
{
	/**
	 * The body is left empty on purpose. Calling it makes the JVM run this class's static block,
	 * which sets the shared fields and loads the native library.
	 */
	public static void forceInitialize()
	//-------------------------------------------------------------------------------------------------------------------------
	{
		// This will force the loading of the native libraries and the other static variables before the class is used.
	}

	public static class PushNotificationListenerService extends sts.game.PushNotificationListenerService
	//---------------------------------------------------------------------------------------------------------------------------------
	{
		/**
		 * This runs the outer static block first, even when this class is loaded before the
		 * activity class.
		 */
		static
		{
			forceInitialize();
		}
	}

	public static class NotificationReceiver extends sts.game.NotificationReceiver
	//---------------------------------------------------------------------------------------------------------------------------------
	{
		static
		{
			forceInitialize();
		}
	}

	public static class BootReceiver extends sts.game.BootReceiver
	//---------------------------------------------------------------------------------------------------------------------------------
	{
		static
		{
			forceInitialize();
		}
	}

	static
	{
		ms_applicationName = "Arcane Legends";
		ms_packageName = "sts.al";
		ms_googleAuthRedirectUri = "https://account.studio.example/arcanelegends/oauth2callback";
		ms_googleAuthClientId = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
		ms_applicationInForeground = false;

		// Configure the push notification token update action and the notification receiver settings.
		sts.game.GameActivity.PushNotificationDeviceTokenReceiver.ms_updateAction = "sts.al.notification_token.update";
		// The receiver and launch classes point at this application's own subclasses.
		sts.game.NotificationReceiver.ms_notificationReceiverClass = sts.al.ArcaneLegends.NotificationReceiver.class;
		sts.game.NotificationReceiver.ms_notificationLaunchClass = sts.al.ArcaneLegends.class;
		sts.game.BootReceiver.ms_bootReceiverClass = sts.al.ArcaneLegends.BootReceiver.class;
		sts.game.NotificationReceiver.ms_notificationSmallIcon = sts.al.R.drawable.notification_bw;
		sts.game.NotificationReceiver.ms_notificationStackFormatString = sts.al.R.string.notification_stack_format_string;
		sts.game.NotificationReceiver.ms_addAction = "sts.al.notification.add";
		sts.game.NotificationReceiver.ms_clearAction = "sts.al.notification.clear";
		sts.game.NotificationReceiver.ms_channelId = "sts.al.notification.channel";

		// This is needed to load the native libraries used by the jni code.   If its not loaded, then
		// we'll get a link error when we call a jni function.
		java.lang.System.loadLibrary("arcanelegends");
	}
}
