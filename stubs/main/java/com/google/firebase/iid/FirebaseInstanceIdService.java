// Stand-in for Firebase's old token refresh service: the base whose onTokenRefresh the app overrides.
package com.google.firebase.iid;

import android.app.Service;

public abstract class FirebaseInstanceIdService extends Service
{
   public void onTokenRefresh()
   {
   }
}
