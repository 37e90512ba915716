// Stand-in for Google Play billing: the log record of a successful call.
package unnamed;

public class ApiSuccessLog
{
	public int operation;
	public LogContext context;
	public BroadcastAction broadcastAction;

	public static MessageBuilder newBuilder()
	{
		return new MessageBuilder(new ApiSuccessLog());
	}

	public static void setOperation(ApiSuccessLog log, int operation)
	{
		log.operation = operation;
	}

	public static void setContext(ApiSuccessLog log, LogContext context)
	{
		log.context = context;
	}
}
