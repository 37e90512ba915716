// Stand-in for Google Play billing: precondition failures.
package unnamed;

public class Checks
{
	public static void fail(String message)
	{
		throw new IllegalArgumentException(message);
	}
}
