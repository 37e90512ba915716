// Stand-in for Google Play billing: a purchase: its JSON (a, parsed in c) and signature (b).
package unnamed;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
	public final String a;
	public final String b;
	public final JSONObject c;

	public Purchase(String a, String b) throws JSONException
	{
		this.a = a;
		this.b = b;
		c = new JSONObject(a);
	}

	/** The purchase token. */
	public String a()
	{
		return c.optString("purchaseToken");
	}

	/** The products bought. */
	public ArrayList<String> b()
	{
		ArrayList<String> products = new ArrayList<>();
		products.add(c.optString("productId"));
		return products;
	}
}
