/*
 * A Runnable that defers one of four GameActivity static calls, chosen by kind, with one argument
 * that is cast to the type that call takes.
 */
package sts.game;

import java.lang.ref.WeakReference;

public final class TypedRunnable implements Runnable
{
   public final int kind;
   public final Object arg;
   
   public TypedRunnable(int kind, Object arg)
   {
      this.kind = kind;
      this.arg = arg;
   }

   @Override
   public final void run()
   {
      // Kinds 0 to 2 expect a String token. Any other kind expects a WeakReference, and an
      // argument of the wrong type throws ClassCastException.
      switch(kind)
      {
         case 0:
            GameActivity.PushTokenRequestTask.runUpdateDeviceToken((String)arg);
            break;
         case 1:
            GameActivity.setGoogleAuthToken((String)arg);
            break;
         case 2:
            GameActivity.PushNotificationDeviceTokenReceiver.runUpdateDeviceToken((String)arg);
            break;
         default:
            GameActivity.Renderer.runRequestNotificationEnableRef((WeakReference)arg);
      }
   }
}
