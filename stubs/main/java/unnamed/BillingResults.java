// Stand-in for Google Play billing: the results the stand-in client answers with.
package unnamed;

/**
 * Fixed results; feature-check results are the same objects as OK and disconnected.
 */
public class BillingResults
{
	public static final BillingResult OK = new BillingResult(0, "");
	public static final BillingResult USER_CANCELED = new BillingResult(1, "User canceled.");
	public static final BillingResult ITEM_NOT_OWNED = new BillingResult(8, "Item not owned.");
	public static final BillingResult SERVICE_DISCONNECTED = new BillingResult(-1, "Service not connected.");
	public static final BillingResult SERVICE_TIMEOUT = new BillingResult(-3, "Service timed out.");
	public static final BillingResult FEATURE_NOT_SUPPORTED = new BillingResult(-2, "Feature not supported.");
	public static final BillingResult FEATURE_SUPPORTED = OK;
	public static final BillingResult FEATURE_CHECK_FAILED = SERVICE_DISCONNECTED;
}
