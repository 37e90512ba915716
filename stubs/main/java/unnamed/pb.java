// Stand-in for Firebase messaging's queued jobs: kind 6 fetches the messaging token into a
// completion source.
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

public class pb implements Runnable
{
   private final int m_kind;
   private final FirebaseMessaging m_messaging;
   private final tb0 m_source;

   public pb(int kind, FirebaseMessaging messaging, tb0 source)
   {
      m_kind = kind;
      m_messaging = messaging;
      m_source = source;
   }

   @Override
   public void run()
   {
      if(m_kind == 6)
         m_source.a.complete(m_messaging.token(), null);
   }
}
