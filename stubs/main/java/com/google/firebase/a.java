// Stand-in for Firebase's app object: the default app of this process, made from the process's
// Application, and its components (installations, messaging) looked up by type.
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

import unnamed.ok;
import unnamed.pk;

public class a
{
   private static a ms_default;

   public final Components d = new Components();

   private a(Context context)
   {
      d.m_components.put(pk.class, new ok(context));
      d.m_components.put(FirebaseMessaging.class, new FirebaseMessaging(context));
   }

   public static synchronized a b()
   {
      if(ms_default == null)
      {
         Application application = ActivityThread.currentApplication();
         if(application == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
         ms_default = new a(application);
      }
      return ms_default;
   }

   // Nothing here deletes an app, so the not-deleted check always passes.
   public void a()
   {
   }

   public static class Components
   {
      private final HashMap<Class<?>, Object> m_components = new HashMap<>();

      public Object a(Class<?> type)
      {
         return m_components.get(type);
      }
   }
}
