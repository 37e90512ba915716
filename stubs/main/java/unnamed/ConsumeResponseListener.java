// Stand-in for Google Play billing: hears the result of consuming a purchase token.
package unnamed;

public interface ConsumeResponseListener
{
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
