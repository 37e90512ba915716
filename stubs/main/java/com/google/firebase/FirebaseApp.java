// Stand-in for Firebase's app object: the default app of this process, made from the process's
// Application, and its components (installations, messaging) looked up by type.
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

public class FirebaseApp
{
   private static FirebaseApp ms_default;

   public final Components components = new Components();

   private FirebaseApp(Context context)
   {
      components.m_components.put(FirebaseInstallationsApi.class, new FirebaseInstallations(context));
      components.m_components.put(FirebaseMessaging.class, new FirebaseMessaging(context));
   }

   public static synchronized FirebaseApp getInstance()
   {
      if(ms_default == null)
      {
         Application application = ActivityThread.currentApplication();
         if(application == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
         ms_default = new FirebaseApp(application);
      }
      return ms_default;
   }

   // Nothing here deletes an app, so the not-deleted check always passes.
   public void checkNotDeleted()
   {
   }

   public static class Components
   {
      private final HashMap<Class<?>, Object> m_components = new HashMap<>();

      public Object get(Class<?> type)
      {
         return m_components.get(type);
      }
   }
}
