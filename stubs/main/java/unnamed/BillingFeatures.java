// Stand-in for Google Play billing: feature names for BillingClientImpl.G.
package unnamed;

public class BillingFeatures
{
	public static final String PRODUCT_DETAILS = "productDetails";
}
