// Stand-in for Firebase's push message: the raw extras of a push and the data map built from them.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public class RemoteMessage
{
   public final Bundle bundle;
   public Map<String, String> data;

   public RemoteMessage(Bundle bundle)
   {
      this.bundle = bundle;
   }
}
