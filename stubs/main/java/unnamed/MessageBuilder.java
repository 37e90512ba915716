// Stand-in for Google Play billing: builds a log record in place (instance); build hands it out.
package unnamed;

public class MessageBuilder
{
	public final Object instance;

	public MessageBuilder(Object instance)
	{
		this.instance = instance;
	}

	/** Records are written in place and never shared before build, so nothing is copied. */
	public void copyOnWrite()
	{
	}

	public Object build()
	{
		return instance;
	}
}
