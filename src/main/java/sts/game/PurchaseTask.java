/*
 * A Runnable with two jobs, chosen by which constructor is used. Kind 0 shows a system alert
 * through a renderer; kind 1 reports a finished purchase to the Google Play purchase service. All
 * fields are final, so a task is built with its arguments and they cannot change.
 */
package sts.game;

import sts.game.iap.googleplay.GoogleplayPurchaseService;

public final class PurchaseTask implements Runnable
{
   public final String arg1;
   public final String arg2;
   public final String arg3;
   public final Object target;
   public final int kind;
   
   /**
    * The four-string form sets kind 1. The fourth string is kept in target and passed as the last
    * argument of onPurchaseSuccess.
    */
   public PurchaseTask(String arg1, String arg2, String arg3, String arg4)
   {
      this.kind = 1;
      this.arg1 = arg1;
      this.arg2 = arg2;
      this.arg3 = arg3;
      this.target = arg4;
   }

   /**
    * Kind 0: the three strings go to Renderer.runSystemAlertMessage in the same order, with target
    * cast back to Renderer.
    */
   public PurchaseTask(GameActivity.Renderer target, String arg1, String arg2, String arg3)
   {
      this.kind = 0;
      this.target = target;
      this.arg1 = arg1;
      this.arg2 = arg2;
      this.arg3 = arg3;
   }

   @Override
   public final void run()
   {
      int kind = this.kind;
      Object target = this.target;
      String arg3 = this.arg3;
      String arg2 = this.arg2;
      String arg1 = this.arg1;
      // Any kind other than 0 is treated as a purchase, so target must hold a String or the cast
      // fails.
      switch(kind)
      {
         case 0:
            GameActivity.Renderer.runSystemAlertMessage((GameActivity.Renderer)target, arg1, arg2, arg3);
            break;
         default:
            GoogleplayPurchaseService.onPurchaseSuccess(arg1, arg2, arg3, (String)target);
      }
   }
}
