package unnamed;

import java.util.List;

import sts.game.iap.googleplay.GoogleplayPurchaseService;

public final class IdCallback implements ProductDetailsResponseListener, PurchasesResponseListener
{
   public final String id;
   public final int kind;

   /**
    * Kind 2 waits for the details of product id before a purchase, and kind 3 waits for the
    * purchases among which transaction id is completed. Each answer arrives through its own method.
    */
   public IdCallback(String id, int kind)
   {
      this.id = id;
      this.kind = kind;
   }

   @Override
   public final void onProductDetailsResponse(BillingResult billingResult, ProductDetailsResult productDetailsResult)
   {
      GoogleplayPurchaseService.onPurchaseProductDetailsQueried(this.id, billingResult, productDetailsResult);
   }

   @Override
   public final void b(BillingResult billingResult, List<Purchase> purchases)
   {
      GoogleplayPurchaseService.onCompletePurchaseQueried(this.id, billingResult, purchases);
   }
}
