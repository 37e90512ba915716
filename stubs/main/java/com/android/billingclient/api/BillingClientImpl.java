// Stand-in for Google Play billing: the billing client, trading with a store kept in this
// process. Answers are posted to the client's handler (the main looper). The store is unpaid: a
// billing flow is cancelled unless a test's own call (the static controls at the bottom) says
// otherwise, and products exist only once a test puts them in the catalogue.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

import unnamed.ApiFailureLog;
import unnamed.ApiSuccessLog;
import unnamed.BillingClient;
import unnamed.BillingClientStateListener;
import unnamed.BillingFlowParams;
import unnamed.BillingResult;
import unnamed.BillingResults;
import unnamed.ConsumeRequest;
import unnamed.ConsumeResponseListener;
import unnamed.ParamsBuilder;
import unnamed.ProductDetails;
import unnamed.ProductDetailsResponseListener;
import unnamed.ProductDetailsResult;
import unnamed.ProductQueryParams;
import unnamed.Purchase;
import unnamed.PurchasesUpdatedListener;

public class BillingClientImpl extends BillingClient
{
	private static final String ms_tag = "BillingClient";

	private static final LinkedHashMap<String, String> ms_catalogue = new LinkedHashMap<>();
	private static final ArrayList<Purchase> ms_ownedPurchases = new ArrayList<>();
	private static boolean ms_productDetailsSupported = true;
	private static int ms_setupResponseCode = 0;
	private static int ms_nextFlowPurchaseState = -1;
	private static int ms_connectionAttempts = 0;
	private static BillingClientImpl ms_latestClient;
	private static KeyPair ms_signingKeys;

	/** Connected to the store. */
	public boolean z;
	/** The store answers product details queries, as learnt when connecting. */
	public boolean r;

	private final Context m_context;
	private final Handler m_handler;
	private final PurchasesUpdatedListener m_purchasesListener;
	private BillingClientStateListener m_stateListener;

	BillingClientImpl(Context context, Handler handler, PurchasesUpdatedListener purchasesListener)
	{
		m_context = context;
		m_handler = handler != null ? handler : new Handler(Looper.getMainLooper());
		m_purchasesListener = purchasesListener;
		ms_latestClient = this;
	}

	/** Ready for requests. */
	public boolean I()
	{
		return z;
	}

	/** Feature checks need the connection. */
	public boolean G(String feature)
	{
		return z;
	}

	public Handler h()
	{
		return m_handler;
	}

	/** Runs requests on the handler, and refuses them while not connected. */
	public Executor f()
	{
		return command ->
		{
			if (!z)
				throw new RejectedExecutionException("not connected");
			m_handler.post(command);
		};
	}

	/** The result for a request that could not start. */
	public BillingResult k()
	{
		return BillingResults.SERVICE_DISCONNECTED;
	}

	/**
	 * Runs callable on executor, and runs timeoutRunnable on handler instead if it has not finished
	 * after timeoutMs. Returns null when the executor refuses it.
	 */
	public static Future<?> g(Callable<?> callable, long timeoutMs, Runnable timeoutRunnable, Handler handler, Executor executor)
	{
		FutureTask<?> task = new FutureTask<>(callable);
		try
		{
			executor.execute(task);
		}
		catch (RejectedExecutionException e)
		{
			return null;
		}
		handler.postDelayed(() ->
		{
			if (task.cancel(true))
				timeoutRunnable.run();
		}, timeoutMs);
		return task;
	}

	public void t(int reason, int operation, BillingResult result)
	{
		Log.w(ms_tag, "operation " + operation + " failed, reason " + reason + ": code=" + result.a + " " + result.c);
	}

	public void A(ApiSuccessLog log)
	{
		if (log != null)
			Log.d(ms_tag, "operation " + log.operation + " succeeded");
	}

	public void z(ApiFailureLog log)
	{
		if (log != null)
			Log.w(ms_tag, "operation " + log.operation + " failed: code=" + log.resultDetails.responseCode + " " + log.resultDetails.debugMessage);
	}

	@Override
	public void e(BillingClientStateListener listener)
	{
		ms_connectionAttempts++;
		m_stateListener = listener;
		m_handler.post(() ->
		{
			z = ms_setupResponseCode == 0;
			r = z && ms_productDetailsSupported;
			listener.onBillingSetupFinished(z ? BillingResults.OK : new BillingResult(ms_setupResponseCode, "Billing setup failed."));
		});
	}

	@Override
	public void b()
	{
		z = false;
		m_stateListener = null;
		m_handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void d(ProductQueryParams params, ProductDetailsResponseListener listener)
	{
		BillingResult result = !z ? BillingResults.SERVICE_DISCONNECTED : !r ? BillingResults.FEATURE_NOT_SUPPORTED : BillingResults.OK;
		ArrayList<ProductDetails> detailsList = new ArrayList<>();
		for (ParamsBuilder product : params.productList)
		{
			String price = ms_catalogue.get(product.id);
			if (result.a == 0 && price != null && "inapp".equals(product.data))
				detailsList.add(new ProductDetails(product.id, price));
		}
		m_handler.post(() -> listener.onProductDetailsResponse(result, new ProductDetailsResult(detailsList)));
	}

	@Override
	public BillingResult c(Activity activity, BillingFlowParams params)
	{
		if (!z)
			return BillingResults.SERVICE_DISCONNECTED;
		int purchaseState = ms_nextFlowPurchaseState;
		ms_nextFlowPurchaseState = -1;
		if (purchaseState < 0)
		{
			m_handler.post(() -> m_purchasesListener.onPurchasesUpdated(BillingResults.USER_CANCELED, null));
			return BillingResults.OK;
		}
		Purchase purchase = newPurchase(params.c.get(0).a.c, purchaseState);
		ms_ownedPurchases.add(purchase);
		m_handler.post(() -> m_purchasesListener.onPurchasesUpdated(BillingResults.OK, Collections.singletonList(purchase)));
		return BillingResults.OK;
	}

	@Override
	public void a(ConsumeResponseListener listener, ConsumeRequest request)
	{
		BillingResult result = BillingResults.SERVICE_DISCONNECTED;
		if (z)
			result = ms_ownedPurchases.removeIf(purchase -> purchase.a().equals(request.purchaseToken)) ? BillingResults.OK : BillingResults.ITEM_NOT_OWNED;
		BillingResult consumeResult = result;
		m_handler.post(() -> listener.onConsumeResponse(consumeResult, request.purchaseToken));
	}

	/**
	 * A purchase of productId with a fresh token, signed with this store's own key.
	 */
	private Purchase newPurchase(String productId, int purchaseState)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("packageName", m_context.getPackageName());
			json.put("productId", productId);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", purchaseState);
			json.put("purchaseToken", UUID.randomUUID().toString());
			String purchaseData = json.toString();
			if (ms_signingKeys == null)
				ms_signingKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(ms_signingKeys.getPrivate());
			signer.update(purchaseData.getBytes(StandardCharsets.UTF_8));
			return new Purchase(purchaseData, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
		}
		catch (JSONException | GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

//===============================================================================
// Test controls
//===============================================================================

	/** Empties the store and catalogue, and sets every control back to unpaid defaults. */
	public static void reset()
	{
		ms_catalogue.clear();
		ms_ownedPurchases.clear();
		ms_productDetailsSupported = true;
		ms_setupResponseCode = 0;
		ms_nextFlowPurchaseState = -1;
		ms_connectionAttempts = 0;
	}

	public static void addProduct(String productId, String formattedPrice)
	{
		ms_catalogue.put(productId, formattedPrice);
	}

	/** Read by each client when it next connects. */
	public static void setProductDetailsSupported(boolean supported)
	{
		ms_productDetailsSupported = supported;
	}

	/** Every later connection attempt fails with responseCode; 0 lets them succeed again. */
	public static void failSetup(int responseCode)
	{
		ms_setupResponseCode = responseCode;
	}

	/** The latest client loses its connection and tells its state listener. */
	public static void dropConnection()
	{
		BillingClientImpl client = ms_latestClient;
		if (client != null && client.z)
		{
			client.z = false;
			BillingClientStateListener listener = client.m_stateListener;
			client.m_handler.post(listener::onBillingServiceDisconnected);
		}
	}

	/** The next billing flow buys its product. */
	public static void payNextFlow()
	{
		ms_nextFlowPurchaseState = 0;
	}

	/** The next billing flow ends in a pending purchase (purchaseState 4). */
	public static void makeNextFlowPending()
	{
		ms_nextFlowPurchaseState = 4;
	}

	/** Purchases the store holds, unconsumed, oldest first. */
	public static List<Purchase> ownedPurchases()
	{
		return new ArrayList<>(ms_ownedPurchases);
	}

	public static int connectionAttempts()
	{
		return ms_connectionAttempts;
	}
}
