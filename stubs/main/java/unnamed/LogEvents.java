// Stand-in for Google Play billing: makes the success log record of an operation.
package unnamed;

public class LogEvents
{
	public static ApiSuccessLog create(int operation, BroadcastAction broadcastAction)
	{
		ApiSuccessLog log = new ApiSuccessLog();
		log.operation = operation;
		log.broadcastAction = broadcastAction;
		return log;
	}
}
