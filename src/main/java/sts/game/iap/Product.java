/*
 * Holds a product id and its formatted price in public final fields.
 */
package sts.game.iap;

public class Product
{
	public final String m_productId;
	public final String m_formattedPrice;

	public Product(String productId, String formattedPrice)
	{
		m_productId = productId;
		m_formattedPrice = formattedPrice;
	}
}
