// Stand-in for Google Play billing: hears the answer to a product details query.
package unnamed;

public interface ProductDetailsResponseListener
{
	void onProductDetailsResponse(BillingResult billingResult, ProductDetailsResult productDetailsResult);
}
