// Stand-in for Google Play billing: builds the stand-in billing client (BillingClientImpl).
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;

import unnamed.BillingClient;
import unnamed.PendingPurchasesOptions;
import unnamed.PurchasesUpdatedListener;

public class BillingClient$Builder
{
	private final Context m_context;
	private final Handler m_handler;
	private PurchasesUpdatedListener m_listener;

	/**
	 * Answers are posted to handler, or to the main looper when it is null.
	 */
	public BillingClient$Builder(Context context, Handler handler)
	{
		m_context = context;
		m_handler = handler;
	}

	public BillingClient$Builder setListener(PurchasesUpdatedListener listener)
	{
		m_listener = listener;
		return this;
	}

	/**
	 * The stand-in always delivers pending purchases, so the options carry nothing.
	 */
	public BillingClient$Builder enablePendingPurchases(PendingPurchasesOptions options)
	{
		return this;
	}

	public BillingClient build()
	{
		return new BillingClientImpl(m_context, m_handler, m_listener);
	}
}
