// Stand-in for Google Play billing: options for pending purchases (the stand-in has none).
package unnamed;

public class PendingPurchasesOptions
{
}
