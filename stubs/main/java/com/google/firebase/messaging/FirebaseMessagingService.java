// Stand-in for Firebase's messaging service: a MESSAGING_EVENT intent (its extras are the push)
// becomes onMessageReceived, a NEW_TOKEN intent (the token under "token") becomes onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service
{
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      if("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction()))
         onMessageReceived(new RemoteMessage(intent.getExtras()));
      else if("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction()))
         onNewToken(intent.getStringExtra("token"));
      stopSelf(startId);
      return START_NOT_STICKY;
   }

   @Override
   public IBinder onBind(Intent intent)
   {
      return null;
   }

   public void onMessageReceived(RemoteMessage message)
   {
   }

   public void onNewToken(String token)
   {
   }

   public void onRegistered(String token)
   {
   }
}
