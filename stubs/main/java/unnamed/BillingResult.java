// Stand-in for Google Play billing: a response code (a) and its debug message (c).
package unnamed;

public class BillingResult
{
	public final int a;
	public final String c;

	public BillingResult(int a, String c)
	{
		this.a = a;
		this.c = c;
	}
}
