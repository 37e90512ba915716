// Stand-in for Google Play billing: hears connection setup and loss.
package unnamed;

public interface BillingClientStateListener
{
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
