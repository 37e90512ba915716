/*
 * A Runnable that defers one of three GameActivity static callbacks. It holds the callback's
 * target object and its argument in final fields until run is called.
 */
package sts.game;

import java.io.Serializable;
import java.net.InetAddress;

public final class DispatchRunnable implements Runnable
{
   public final int kind;
   public final Object target;
   public final Serializable payload;
   
   public DispatchRunnable(Object target, Serializable payload, int kind)
   {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }

   @Override
   public final void run()
   {
      // kind picks the callback and how payload is cast. 0 takes a String passed to runOnToken, 1
      // takes an InetAddress array for runOnPostExecute, and any other value takes a String for
      // runBeginAsyncResolve. A payload of the wrong type throws ClassCastException.
      switch(kind)
      {
         case 0:
            GameActivity.PushTokenRequestTask.runOnToken((GameActivity.PushTokenRequestTask)target, (String)payload);
            break;
         case 1:
            GameActivity.Resolver.runOnPostExecute((GameActivity.Resolver)target, (InetAddress[])payload);
            break;
         default:
            GameActivity.Renderer.runBeginAsyncResolve((GameActivity.Renderer)target, (String)payload);
      }
   }
}
