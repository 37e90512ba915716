// Stand-in for Google Play billing: builds ApiFailureLog.
package unnamed;

/**
 * Setters fill the record build returns.
 */
public class ApiFailureLogBuilder extends MessageBuilder
{
	public ApiFailureLogBuilder()
	{
		super(new ApiFailureLog());
	}

	public void setResultDetails(ResultDetailsBuilder builder)
	{
		((ApiFailureLog) instance).resultDetails = (ResultDetails) builder.build();
	}

	public void setOperation(int operation)
	{
		((ApiFailureLog) instance).operation = operation;
	}
}
