// Stand-in for Google Play billing: a query or flow entry. Kind 7 is a product to query (id, and
// its type in data); kind 0 is a product to buy (data holds its ProductDetails, id an offer token).
package unnamed;

public class ParamsBuilder
{
	public final int kind;
	public String id;
	public Object data;

	public ParamsBuilder(int kind)
	{
		this.kind = kind;
	}

	/** The builder is its own entry. */
	public ParamsBuilder build()
	{
		return this;
	}
}
