/*
 * Adapts billing listener callbacks to static handlers of GoogleplayPurchaseService and passes
 * every argument through unchanged. Purchase updates, purchase query results delivered through b,
 * and product detail responses each go to their own handler. Holds no state.
 */
package unnamed;

import java.util.List;

import sts.game.iap.googleplay.GoogleplayPurchaseService;

public final class BillingCallbacks implements PurchasesUpdatedListener, PurchasesResponseListener, ProductDetailsResponseListener
{
   /**
    * A failed precondition while building billing parameters.
    */
   public static void fail(String message)
   {
      // Only delegates; the outcome depends on Checks.fail.
      Checks.fail(message);
   }

   @Override
   public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
   {
      GoogleplayPurchaseService.onPurchasesUpdated(billingResult, purchases);
   }

   @Override
   public final void b(BillingResult billingResult, List<Purchase> purchases)
   {
      GoogleplayPurchaseService.onPurchaseQueryResult(billingResult, purchases);
   }

   @Override
   public final void onProductDetailsResponse(BillingResult billingResult, ProductDetailsResult productDetailsResult)
   {
      GoogleplayPurchaseService.onProductDetailsQueried(billingResult, productDetailsResult);
   }
}
