// Stand-in for Google Play billing: the log record of a failed call.
package unnamed;

public class ApiFailureLog
{
	public ResultDetails resultDetails;
	public int operation;
	public LogContext context;

	public static ApiFailureLogBuilder newBuilder()
	{
		return new ApiFailureLogBuilder();
	}

	public static void setContext(ApiFailureLog log, LogContext context)
	{
		log.context = context;
	}
}
