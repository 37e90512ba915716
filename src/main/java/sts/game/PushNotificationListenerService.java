/*
 * Turns incoming Firebase push messages into the add broadcast handled by NotificationReceiver,
 * and forwards device tokens to the game activity by broadcast. The data map is built from the raw
 * bundle the first time it is needed and stored back on the message. Every push uses notification
 * key 1, which NotificationReceiver uses to tag the launch intent as a push.
 */
package sts.game;

import android.content.Intent;
import android.os.BaseBundle;

import androidx.collection.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public abstract class PushNotificationListenerService extends FirebaseMessagingService
{
   private static final boolean ms_debug = false;

   @Override
   public void onMessageReceived(RemoteMessage remoteMessage)
   {
      //build the data map from the raw bundle once, skipping the service's own keys
      if(remoteMessage.data == null)
      {
         BaseBundle bundle = remoteMessage.bundle;
         ArrayMap<String, String> map = new ArrayMap<>();
         for(String key : bundle.keySet())
         {
            Object value = bundle.get(key);
            // Values that are not strings are left out, even under keys that would otherwise be
            // kept.
            if(value instanceof String)
            {
               String text = (String)value;
               if(!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                     && !key.equals("message_type") && !key.equals("collapse_key"))
                  map.put(key, text);
            }
         }
         remoteMessage.data = map;
      }

      // Only the message entry is used. A message without it is dropped, and no broadcast is sent.
      String short_message = remoteMessage.data.get("message");

      if(short_message != null)
      {
         Intent intent = new Intent(getApplicationContext(), NotificationReceiver.ms_notificationReceiverClass);
         intent.setAction(NotificationReceiver.ms_addAction);
         intent.setPackage(GameActivity.ms_packageName);
         intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.putExtra("short_message", short_message);
         // The same text fills both the short and the long message, so a lone push shows it in
         // full and a stack lists it as one inbox line.
         intent.putExtra("long_message", short_message);
         intent.putExtra("notification_key_crc", 1); //special key shared by all push notifications, never use it for local notifications
         // Together with key 1, instance -1 makes each new push replace the previous stacked push,
         // because the receiver removes any entry that matches both keys before adding.
         intent.putExtra("instance_key", -1);
         intent.putExtra("restored_from_the_past", false);
         sendBroadcast(intent);
      }
   }

   @Override
   public void onNewToken(String s)
   {
      Intent i = new Intent();
      // The token is broadcast inside the app package for the activity's device-token receiver;
      // onRegistered sends the identical broadcast.
      i.setAction(GameActivity.PushNotificationDeviceTokenReceiver.ms_updateAction);
      i.setPackage(GameActivity.ms_packageName);
      i.putExtra("token", s);
      sendBroadcast(i);
   }

   @Override
   public void onRegistered(String s)
   {
      Intent i = new Intent();
      i.setAction(GameActivity.PushNotificationDeviceTokenReceiver.ms_updateAction);
      i.setPackage(GameActivity.ms_packageName);
      i.putExtra("token", s);
      sendBroadcast(i);
   }
}
