// Stand-in for Firebase installations: this install's id, and the ids the stand-in makes once per
// install at random and keeps in the app's private preferences, guarded by l.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ok implements pk
{
   public static final Object l = new Object();

   private final Context m_context;

   public ok(Context context)
   {
      m_context = context;
   }

   public sb0 e()
   {
      sb0 task = new sb0();
      task.complete(id(m_context, "installation_id"), null);
      return task;
   }

   public static String id(Context context, String key)
   {
      synchronized(l)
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
