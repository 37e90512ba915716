package unnamed;

import sts.game.iap.googleplay.GoogleplayPurchaseService;

public final class PairCallback implements ConsumeResponseListener
{
   public final int kind;
   public final Purchase purchase;
   public final String tid;

   /**
    * Kind 7 passes the result of consuming purchase, sent to native under tid, to the service.
    */
   public PairCallback(int kind, Purchase purchase, String tid)
   {
      this.kind = kind;
      this.purchase = purchase;
      this.tid = tid;
   }

   @Override
   public final void onConsumeResponse(BillingResult billingResult, String purchaseToken)
   {
      GoogleplayPurchaseService.onConsumeResult(this.purchase, this.tid, billingResult, purchaseToken);
   }
}
