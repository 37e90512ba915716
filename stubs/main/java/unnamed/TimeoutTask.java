// Stand-in for Google Play billing: answers a query that did not finish in time.
package unnamed;

import com.android.billingclient.api.BillingClientImpl;

public class TimeoutTask implements Runnable
{
	private final int m_reason;
	private final BillingClientImpl m_client;
	private final PurchasesResponseListener m_listener;

	public TimeoutTask(int reason, BillingClientImpl client, PurchasesResponseListener listener)
	{
		m_reason = reason;
		m_client = client;
		m_listener = listener;
	}

	@Override
	public void run()
	{
		m_client.t(m_reason, 9, BillingResults.SERVICE_TIMEOUT);
		m_listener.b(BillingResults.SERVICE_TIMEOUT, ImmutableArrayList.EMPTY);
	}
}
