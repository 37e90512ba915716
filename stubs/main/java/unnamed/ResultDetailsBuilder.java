// Stand-in for Google Play billing: builds ResultDetails.
package unnamed;

/**
 * Setters fill the record build returns.
 */
public class ResultDetailsBuilder extends MessageBuilder
{
	public ResultDetailsBuilder()
	{
		super(new ResultDetails());
	}

	public void setResponseCode(int responseCode)
	{
		((ResultDetails) instance).responseCode = responseCode;
	}

	public void setReason(int reason)
	{
		((ResultDetails) instance).reason = reason;
	}
}
