package unnamed;

import java.util.ArrayList;

import sts.game.iap.Product;
import sts.game.iap.googleplay.GoogleplayPurchaseService;

public final class DispatchRunnable implements Runnable
{
   public final int kind;
   public final Object arg;

   /**
    * Kind 8 reports a purchase failure for a product id String. Any other kind sends native an
    * ArrayList of Product prices.
    */
   public DispatchRunnable(int kind, Object arg)
   {
      this.kind = kind;
      this.arg = arg;
   }

   @Override
   @SuppressWarnings("unchecked")
   public final void run()
   {
      int kind = this.kind;
      Object arg = this.arg;
      switch(kind)
      {
         case 8:
            GoogleplayPurchaseService.onPurchaseFailure((String)arg);
            break;
         default:
            GoogleplayPurchaseService.onSkusReceived((ArrayList<Product>)arg);
      }
   }
}
