// Stand-in for Google Play billing: the purchase token to consume.
package unnamed;

public class ConsumeRequest
{
	public final int kind;
	public final boolean flag;
	public String purchaseToken;

	public ConsumeRequest(int kind, boolean flag)
	{
		this.kind = kind;
		this.flag = flag;
	}
}
