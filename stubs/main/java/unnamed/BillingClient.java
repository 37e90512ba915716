// Stand-in for Google Play billing: the billing client's calls (BillingClientImpl answers them).
package unnamed;

import android.app.Activity;

public abstract class BillingClient
{
	/** Consumes request's purchase token. */
	public abstract void a(ConsumeResponseListener listener, ConsumeRequest request);

	/** Ends the connection. */
	public abstract void b();

	/** Launches a billing flow; its purchases arrive through the purchases listener. */
	public abstract BillingResult c(Activity activity, BillingFlowParams params);

	/** Queries the details of params' products. */
	public abstract void d(ProductQueryParams params, ProductDetailsResponseListener listener);

	/** Starts connecting. */
	public abstract void e(BillingClientStateListener listener);
}
