// Stand-in for Google Play billing: the products a details query asks for.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ProductQueryParams
{
	public List<ParamsBuilder> productList;

	public ProductQueryParams()
	{
	}

	public ProductQueryParams(ProductQueryParams params)
	{
		productList = params.productList;
	}

	/** An empty list leaves productList unset. */
	public void setProductList(List<ParamsBuilder> products)
	{
		productList = products.isEmpty() ? null : new ArrayList<>(products);
	}
}
