// Stand-in for Google Play billing: the context code of a log record.
package unnamed;

public class LogContext
{
	public int code;

	public static MessageBuilder newBuilder()
	{
		return new MessageBuilder(new LogContext());
	}

	public static void setCode(LogContext context, int code)
	{
		context.code = code;
	}
}
