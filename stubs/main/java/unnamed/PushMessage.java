// Stand-in for Firebase's push message: the raw extras of a push and the data map built from them.
package unnamed;

import android.os.Bundle;

public class PushMessage
{
   public final Bundle bundle;
   public StringMap data;

   public PushMessage(Bundle bundle)
   {
      this.bundle = bundle;
   }
}
