// Stand-in for Google Play billing: a purchases query, answering the store's unconsumed purchases
// of one type (only "inapp" exists here).
package unnamed;

import com.android.billingclient.api.BillingClientImpl;

import java.util.concurrent.Callable;

public class QueryPurchasesTask implements Callable<Void>
{
	private final BillingClientImpl m_client;
	private final PurchasesResponseListener m_listener;
	private final String m_type;

	public QueryPurchasesTask(BillingClientImpl client, PurchasesResponseListener listener, String type)
	{
		m_client = client;
		m_listener = listener;
		m_type = type;
	}

	@Override
	public Void call()
	{
		if (!m_client.I())
			m_listener.b(BillingResults.SERVICE_DISCONNECTED, ImmutableArrayList.EMPTY);
		else
			m_listener.b(BillingResults.OK, m_type.equals("inapp") ? BillingClientImpl.ownedPurchases() : ImmutableArrayList.EMPTY);
		return null;
	}
}
