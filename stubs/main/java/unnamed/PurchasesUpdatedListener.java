// Stand-in for Google Play billing: hears the purchases a billing flow ends with.
package unnamed;

import java.util.List;

public interface PurchasesUpdatedListener
{
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
