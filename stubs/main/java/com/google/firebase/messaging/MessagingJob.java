// Stand-in for Firebase messaging's queued jobs: kind 6 fetches the messaging token into a
// completion source.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.TaskCompletionSource;

public class MessagingJob implements Runnable
{
   private final int m_kind;
   private final FirebaseMessaging m_messaging;
   private final TaskCompletionSource<String> m_source;

   public MessagingJob(int kind, FirebaseMessaging messaging, TaskCompletionSource<String> source)
   {
      m_kind = kind;
      m_messaging = messaging;
      m_source = source;
   }

   @Override
   public void run()
   {
      if(m_kind == 6)
         m_source.setResult(m_messaging.token());
   }
}
