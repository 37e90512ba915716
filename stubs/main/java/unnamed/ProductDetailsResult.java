// Stand-in for Google Play billing: the product details a query found.
package unnamed;

import java.util.List;

public class ProductDetailsResult
{
	public final List<ProductDetails> detailsList;

	public ProductDetailsResult(List<ProductDetails> detailsList)
	{
		this.detailsList = detailsList;
	}
}
