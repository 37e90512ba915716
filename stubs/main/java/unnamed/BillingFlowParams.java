// Stand-in for Google Play billing: what a billing flow buys (c) and how (a, b, d).
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams
{
	public boolean a;
	public UpdateParams b;
	public List<ProductDetailsParams> c;
	public ArrayList<Object> d;
}
