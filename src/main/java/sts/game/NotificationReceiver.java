/*
 * Keeps one stacked notification for the app, driven by two broadcast actions: add inserts or
 * refreshes an entry keyed by key crc and instance key, and clear empties the list. Each broadcast
 * loads the entry list from private preferences, changes it, then either redraws or cancels the
 * single notification before saving the list back. The notification's delete intent sends the
 * clear action to the receiver class, which closes the loop. Adds are dropped while the game is in
 * the foreground, or when no notifications preference has been saved.
 */
package sts.game;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public abstract class NotificationReceiver extends BroadcastReceiver
{
   /**
    * These statics have no defaults here. If ms_addAction and ms_clearAction are still null,
    * onReceive matches neither action and only loads the list.
    */
   @SuppressWarnings("WeakerAccess")
   public static String ms_addAction;
   @SuppressWarnings("WeakerAccess")
   public static String ms_clearAction;
   @SuppressWarnings("WeakerAccess")
   public static String ms_channelId;
   @SuppressWarnings("WeakerAccess")
   public static int ms_notificationStackFormatString;
   @SuppressWarnings("WeakerAccess")
   public static int ms_notificationSmallIcon;
   @SuppressWarnings("WeakerAccess")
   public static Class<?> ms_notificationReceiverClass;
   @SuppressWarnings("WeakerAccess")
   public static Class<?> ms_notificationLaunchClass;

   @SuppressWarnings("unused")
   public static final int ms_pushNotificationId = 1;
   /**
    * Static, so the channel is created at most once per process, the first time
    * getNotificationManager runs on Android O or later.
    */
   private static boolean ms_channelSetupDone = false;

   /**
    * Entries shown in the stacked notification. The list is rebuilt from the visible_notifications
    * preferences on each broadcast and written back after changes, so entries outlive the receiver
    * instance.
    */
   private final NotificationList m_notifications = new NotificationList();
   /**
    * Every entry shares this one id. notify therefore replaces the single visible notification,
    * and cancel removes it.
    */
   private final static int ms_notificationId = 0;
   private final static String ms_visibleNotificationDataPreferencesFile = "visible_notifications";
   private final static boolean ms_debug = false;

   @Override
   public void onReceive(Context context, Intent intent)
   {
      if(intent.getAction() != null)
      {
         // Loading before either branch means that both the clear and add paths work on the saved
         // list rather than an empty one.
         load(context);

         if(intent.getAction().equals(ms_clearAction))
         {
            // The notification's delete intent sends this action, so dismissing the notification
            // also empties the saved list.
            m_notifications.clear();
            cancelNotification(context);
            save(context);
         }
         else if(intent.getAction().equals(ms_addAction))
         {
            // Its saved settings are read only to check getNotificationsPreferenceExists; when
            // that returns false, the message is dropped and nothing is saved.
            LocalNotificationManager notificationManager = new LocalNotificationManager();
            notificationManager.load(context);

            BaseBundle info = intent.getExtras();
            if(info != null)
            {
               String short_message = info.getString("short_message");
               String long_message = info.getString("long_message");
               // Bundle.getInt returns 0 for a missing key. An intent without these extras
               // therefore gets key 0 and instance 0, and key 0 later yields a launch intent with
               // no launch type.
               int key_crc = info.getInt("notification_key_crc");
               int instance_key = info.getInt("instance_key");

               //do not show this notification if:
               //- we are on foreground right now and user would see it anyway
               //- if notifications are disabled
               if(!GameActivity.ms_applicationInForeground && short_message != null && long_message != null && notificationManager.getNotificationsPreferenceExists())
               {
                  //we will either add new notification, or update the time if old one has the same key_crc && instance_key
                  NotificationData already_existing_notification = m_notifications.find(key_crc, instance_key);
                  // Removing first keeps one entry per key pair, so a repeated message refreshes
                  // its text and time instead of appearing twice in the stack.
                  if(already_existing_notification != null)
                     m_notifications.remove(already_existing_notification);

                  // Whole seconds since the epoch; integer division drops the rest, so 1500 ms
                  // becomes 1.
                  NotificationData newData = new NotificationData(key_crc, instance_key, long_message, short_message, System.currentTimeMillis() / 1000);
                  m_notifications.add(newData);

                  updateNotification(context);
                  save(context);
               }
            }
         }
      }
   }

   @SuppressWarnings("deprecation")
   public NotificationManager getNotificationManager(Context context)
   {
      NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

      // Notification channels exist only from Android O. On older versions the manager is returned
      // without any setup, and a null manager is returned as is.
      if(manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) //channel setup
      {
         if(!ms_channelSetupDone)
         {
            // The channel name and description are string resources looked up by name through
            // GameActivity.getResource.
            CharSequence name = context.getString(GameActivity.getResource("string", "notification_channel_name"));
            String description = context.getString(GameActivity.getResource("string", "notification_channel_description"));

            NotificationChannel channel = new NotificationChannel(ms_channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            channel.enableVibration(true);

            manager.createNotificationChannel(channel);

            ms_channelSetupDone = true;
         }
      }

      return manager;
   }

   /**
    * Both paths build the same stacked notification. From O onward the platform builder is used
    * and the channel supplies sound and vibration; older versions use the compat builder and set
    * default sound, vibration and lights on the built notification.
    */
   private void updateNotification(Context context)
   {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
         updateNotificationNonDeprecated(context);
      else
         updateNotificationDeprecated(context);
   }

   @SuppressWarnings("deprecation")
   private static void setNotificationDefaultsDeprecated(Notification notification)
   {
      notification.defaults |= Notification.DEFAULT_SOUND;
      notification.defaults |= Notification.DEFAULT_VIBRATE;
      notification.defaults |= Notification.DEFAULT_LIGHTS;
   }

   @SuppressWarnings("deprecation")
   private void updateNotificationDeprecated(Context context)
   {
      // An empty list or a null context shows nothing and leaves any current notification in
      // place.
      if(context == null || m_notifications.isEmpty())
         return;

      // The last list entry supplies the single-entry text, the ticker and the launch intent.
      NotificationData data = m_notifications.get(m_notifications.size() - 1);

      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ms_channelId);

      builder.setSmallIcon(ms_notificationSmallIcon);
      builder.setColor(Color.rgb(0xee, 0xcc, 0x44));
      builder.setContentTitle(GameActivity.ms_applicationName);
      builder.setAutoCancel(true);

      // With two or more entries, the count is the single format argument, so with 3 entries the
      // resource's placeholder becomes 3. The expanded inbox style adds one line per short
      // message.
      if(m_notifications.size() > 1)
      {
         builder.setContentText(String.format(context.getResources().getText(ms_notificationStackFormatString).toString(), m_notifications.size()));

         NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
         for(NotificationData info : m_notifications)
            inBoxStyle.addLine(info.m_shortMessage);
         builder.setStyle(inBoxStyle);
      }
      else
         builder.setContentText(data.m_longMessage);

      builder.setTicker(data.m_longMessage);

      Intent notificationIntent = makeNotificationIntent(context, data);

      // The request code comes from the entry's buildPendingIntentKey; the platform keeps
      // PendingIntents with different request codes apart.
      int flags = NotificationData.buildPendingIntentFlags(0);
      PendingIntent contentIntent = PendingIntent.getActivity(context, data.buildPendingIntentKey(), notificationIntent, flags);
      builder.setContentIntent(contentIntent);

      // The delete intent is addressed explicitly to ms_notificationReceiverClass inside the app
      // package with the clear action, so a dismissal comes back to onReceive.
      Intent deleteIntent = new Intent(context, ms_notificationReceiverClass);
      deleteIntent.setPackage(GameActivity.ms_packageName);
      deleteIntent.setAction(ms_clearAction);
      flags = NotificationData.buildPendingIntentFlags(0);
      builder.setDeleteIntent(PendingIntent.getBroadcast(context, ms_notificationId, deleteIntent, flags));

      Notification notification = builder.build();

      // These defaults are fields of the built Notification, so they can only be set after build.
      setNotificationDefaultsDeprecated(notification);

      notification.flags |= Notification.FLAG_AUTO_CANCEL;

      // getNotificationManager also creates the channel on first use.
      NotificationManager notificationManager = getNotificationManager(context);
      if(notificationManager != null)
         notificationManager.notify(ms_notificationId, notification);
   }

   private void updateNotificationNonDeprecated(Context context)
   {
      if(context == null || m_notifications.isEmpty())
         return;

      // Same choice as the older path: the last entry drives the text, the ticker and the launch
      // intent.
      NotificationData data = m_notifications.get(m_notifications.size() - 1);

      Notification.Builder builder = new Notification.Builder(context, ms_channelId);

      builder.setSmallIcon(ms_notificationSmallIcon);
      builder.setColor(Color.rgb(0xee, 0xcc, 0x44));
      builder.setContentTitle(GameActivity.ms_applicationName);
      builder.setAutoCancel(true);

      if(m_notifications.size() > 1)
      {
         builder.setContentText(String.format(context.getResources().getText(ms_notificationStackFormatString).toString(), m_notifications.size()));

         Notification.InboxStyle inBoxStyle = new Notification.InboxStyle();
         for(NotificationData info : m_notifications)
            inBoxStyle.addLine(info.m_shortMessage);
         builder.setStyle(inBoxStyle);
      }
      else
         builder.setContentText(data.m_longMessage);

      builder.setTicker(data.m_longMessage);

      Intent notificationIntent = makeNotificationIntent(context, data);

      int flags = NotificationData.buildPendingIntentFlags(0);
      PendingIntent contentIntent = PendingIntent.getActivity(context, data.buildPendingIntentKey(), notificationIntent, flags);
      builder.setContentIntent(contentIntent);

      Intent deleteIntent = new Intent(context, ms_notificationReceiverClass);
      deleteIntent.setPackage(GameActivity.ms_packageName);
      deleteIntent.setAction(ms_clearAction);
      flags = NotificationData.buildPendingIntentFlags(0);
      builder.setDeleteIntent(PendingIntent.getBroadcast(context, ms_notificationId, deleteIntent, flags));

      Notification notification = builder.build();

      notification.flags |= Notification.FLAG_AUTO_CANCEL;

      NotificationManager notificationManager = getNotificationManager(context);
      if(notificationManager != null)
         notificationManager.notify(ms_notificationId, notification);
   }

   /**
    * SINGLE_TOP reuses the launch activity when it is already on top, and NEW_TASK lets the intent
    * start from a receiver's non-activity context.
    */
   private static Intent makeNotificationIntent(Context context, NotificationData data)
   {
      Intent newIntent = new Intent(context, ms_notificationLaunchClass);
      newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

      // Key 1 marks a push notification, as PushNotificationListenerService sends it. Key 0 adds
      // no launch type, and any other key marks a local notification. The key itself is always
      // attached.
      if(data.m_notificationKeyCrc == 1) //special case for push notifications
         newIntent.putExtra("notification_launch_type", "push_notification");
      else if(data.m_notificationKeyCrc != 0)
         newIntent.putExtra("notification_launch_type", "local_notification");

      newIntent.putExtra("notification_key_crc", data.m_notificationKeyCrc);

      return newIntent;
   }

   private void cancelNotification(Context context)
   {
      NotificationManager notificationManager = getNotificationManager(context);
      if(notificationManager != null)
         notificationManager.cancel(ms_notificationId);
   }

   private void load(Context context)
   {
      SharedPreferences sharedPref          = context.getSharedPreferences(ms_visibleNotificationDataPreferencesFile, Context.MODE_PRIVATE);
      m_notifications.load(sharedPref);
   }

   private void save(Context context)
   {
      SharedPreferences          sharedPref = context.getSharedPreferences(ms_visibleNotificationDataPreferencesFile, Context.MODE_PRIVATE);
      SharedPreferences.Editor   editor = sharedPref.edit();

      // Clearing first means entries removed from the list are not left behind in the file; apply
      // commits the edit without waiting for the disk write.
      editor.clear();

      m_notifications.save(editor);

      editor.apply();
   }

}
