// Stand-in for Google Play billing: subscription update settings of a billing flow.
package unnamed;

public class UpdateParams
{
	public final int mode;

	public UpdateParams(int mode)
	{
		this.mode = mode;
	}
}
