// Stand-in for Firebase's old instance id: getToken gives the default app's messaging token.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceId
{
   public static FirebaseInstanceId getInstance()
   {
      return new FirebaseInstanceId();
   }

   public String getToken()
   {
      return FirebaseMessaging.getInstance(FirebaseApp.getInstance()).token();
   }
}
