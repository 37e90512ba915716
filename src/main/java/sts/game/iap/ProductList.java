/*
 * Wraps a list of Product entries in one public final field.
 */
package sts.game.iap;

import java.util.List;

public class ProductList
{
	public final List<Product> m_products;

	public ProductList(List<Product> products)
	{
		m_products = products;
	}
}
