// Stand-in for Google Play billing: a product a billing flow buys (a) and its offer token (b).
package unnamed;

public class ProductDetailsParams
{
	public final ProductDetails a;
	public final String b;

	public ProductDetailsParams(ParamsBuilder builder)
	{
		a = (ProductDetails) builder.data;
		b = builder.id;
	}
}
