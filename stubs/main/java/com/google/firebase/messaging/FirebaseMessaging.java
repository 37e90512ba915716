// Stand-in for Firebase messaging: the manifest switch that enables it, its job executor and this
// install's messaging token, made once and kept in the app's private preferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseMessaging
{
   public final Switch installationId = new Switch();
   public final Executor jobExecutor = Executors.newSingleThreadExecutor();
   private final Context m_context;

   public FirebaseMessaging(Context context)
   {
      m_context = context;
   }

   public static FirebaseMessaging getInstance(FirebaseApp app)
   {
      return (FirebaseMessaging) app.components.get(FirebaseMessaging.class);
   }

   public String token()
   {
      return FirebaseInstallations.id(m_context, "messaging_token");
   }

   public class Switch
   {
      // On unless the app's manifest meta-data turns it off.
      public boolean isEnabled()
      {
         try
         {
            Bundle metaData = m_context.getPackageManager().getApplicationInfo(m_context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null || metaData.getBoolean("firebase_messaging_installation_id_enabled", true);
         }
         catch(PackageManager.NameNotFoundException exception)
         {
            return true;
         }
      }
   }
}
