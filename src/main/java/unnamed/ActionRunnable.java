package unnamed;

import sts.game.iap.googleplay.GoogleplayPurchaseService;

public final class ActionRunnable implements Runnable
{
   public final int kind;

   /**
    * Kind 6 retries the billing connection. Any other kind sends native an empty price list.
    */
   public ActionRunnable(int kind)
   {
      this.kind = kind;
   }

   @Override
   public final void run()
   {
      int kind = this.kind;
      switch(kind)
      {
         case 6:
            GoogleplayPurchaseService.retryConnection();
            break;
         default:
            GoogleplayPurchaseService.onNoSkusReceived();
      }
   }
}
