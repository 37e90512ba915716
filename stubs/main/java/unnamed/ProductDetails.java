// Stand-in for Google Play billing: a catalogue product: its id (c), its JSON (b) and its one-time
// offer (a()).
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public class ProductDetails
{
	public final JSONObject b;
	public final String c;
	private final Offer m_offer;

	public ProductDetails(String productId, String formattedPrice)
	{
		b = new JSONObject(Map.of("productId", productId, "type", "inapp"));
		c = productId;
		m_offer = new Offer(formattedPrice);
	}

	public Offer a()
	{
		return m_offer;
	}

	/** A one-time offer: its formatted price (a) and offer token (b, none in this store). */
	public static class Offer
	{
		public final String a;
		public final String b = null;

		public Offer(String a)
		{
			this.a = a;
		}
	}
}
