// Stand-in for Google Play billing: hears the answer to a purchases query.
package unnamed;

import java.util.List;

public interface PurchasesResponseListener
{
	void b(BillingResult billingResult, List<Purchase> purchases);
}
