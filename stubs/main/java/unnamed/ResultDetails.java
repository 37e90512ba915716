// Stand-in for Google Play billing: the result part of a failure log record.
package unnamed;

public class ResultDetails
{
	public int responseCode;
	public String debugMessage;
	public int reason;

	public static ResultDetailsBuilder newBuilder()
	{
		return new ResultDetailsBuilder();
	}

	public static void setDebugMessage(ResultDetails details, String debugMessage)
	{
		details.debugMessage = debugMessage;
	}
}
