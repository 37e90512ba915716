// Stand-in for Firebase installations: this install's id, and the ids the stand-in makes once per
// install at random and keeps in the app's private preferences.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstallations implements FirebaseInstallationsApi
{
   private static final Object ms_lock = new Object();

   private final Context m_context;

   public FirebaseInstallations(Context context)
   {
      m_context = context;
   }

   public Task<String> getId()
   {
      return Tasks.forResult(id(m_context, "installation_id"));
   }

   public static String id(Context context, String key)
   {
      synchronized(ms_lock)
      {
         SharedPreferences preferences = context.getSharedPreferences("com.google.firebase", Context.MODE_PRIVATE);
         String id = preferences.getString(key, null);
         if(id == null)
         {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).commit();
         }
         return id;
      }
   }
}
