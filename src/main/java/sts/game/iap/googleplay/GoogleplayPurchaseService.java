package sts.game.iap.googleplay;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient$Builder;
import com.android.billingclient.api.BillingClientImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import sts.game.GameActivity;
import sts.game.iap.Product;
import sts.game.iap.ProductList;
import sts.game.PurchaseTask;

import unnamed.ActionRunnable;
import unnamed.ApiFailureLog;
import unnamed.ApiFailureLogBuilder;
import unnamed.ApiSuccessLog;
import unnamed.BillingCallbacks;
import unnamed.BillingClient;
import unnamed.BillingClientStateListener;
import unnamed.BillingFeatures;
import unnamed.BillingFlowParams;
import unnamed.BillingResult;
import unnamed.BillingResults;
import unnamed.BroadcastAction;
import unnamed.Checks;
import unnamed.ConsumeRequest;
import unnamed.DispatchRunnable;
import unnamed.IdCallback;
import unnamed.ImmutableArrayList;
import unnamed.ImmutableLists;
import unnamed.LogContext;
import unnamed.LogEvents;
import unnamed.LogUtil;
import unnamed.MessageBuilder;
import unnamed.PairCallback;
import unnamed.ParamsBuilder;
import unnamed.PendingPurchasesOptions;
import unnamed.ProductDetails;
import unnamed.ProductDetailsParams;
import unnamed.ProductDetailsResult;
import unnamed.ProductQueryParams;
import unnamed.Purchase;
import unnamed.PurchasesResponseListener;
import unnamed.QueryPurchasesTask;
import unnamed.ResultDetails;
import unnamed.ResultDetailsBuilder;
import unnamed.TimeoutTask;
import unnamed.UpdateParams;

/*
 * Google Play Billing purchase service.
 */
public class GoogleplayPurchaseService {
	//===============================================================================
	// Constants
	//===============================================================================

	private static final boolean ms_debug = false;

	private static final String ms_packageName = "sts.game.iap.googleplay";
	/**
	 * A purchase token seen again within this window is not sent to native a second time. The time
	 * difference is taken as an absolute value, so a wall clock that moves backwards still counts
	 * as inside the window.
	 */
	private static final long ms_purchaseDeduplicationIntervalMs = 30 * 1000;	// 30 s

//===============================================================================
// Data Members
//===============================================================================

	private static WeakReference<GameActivity> ms_activity;
	private static BillingClient ms_billingClient;
	private static BillingClientStateListener ms_stateListener;
	/**
	 * Maps a purchase token to the wall-clock time it was last queued to native. Entries are
	 * written only in processPurchases and never removed here.
	 */
	private static final HashMap<String, Long> ms_reportedPurchaseTimes = new HashMap<>();
	/**
	 * Zero means no backoff is in progress. The next scheduleReconnect then starts at one second.
	 */
	private static int ms_reconnectDelayMs = 0;
	/**
	 * Bound to the main looper, so delayed actions run on the UI thread and not on the GL thread.
	 */
	private static Handler ms_delayedActionHandler;
	private static String ms_purchaseProductId;
	private static ArrayList<String> ms_productIds;

//===============================================================================
// Operations
//===============================================================================

	/**
	 * Records the most recently knows activity the purchase manager is tied to.
	 * 
	 * @param activity  Activity the purchase manager is tied to.
	 */
	public static void onCreate(GameActivity activity)
	{
		debugLog("onCreate");

		// Store reference to activity
		ms_activity = new WeakReference<>(activity);

		// Create billing client
		ms_billingClient = new BillingClient$Builder(activity, null).setListener(new BillingCallbacks())
				.enablePendingPurchases(new PendingPurchasesOptions()).build();

		// Aquire access to delayed action handler
		ms_delayedActionHandler = new Handler(Looper.getMainLooper());

		// Connect to Google Play
		ms_stateListener = new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(BillingResult billingResult)
			{
				int responseCode = billingResult.a;
				if (responseCode == 0)
				{
					logDebug("setup complete");
					ms_reconnectDelayMs = 0;
					onBillingReady();
				}
				else
				{
					logDebug("setup error: code=" + Integer.toString(responseCode) +
						" message: " + billingResult.c);
					// Only these three codes schedule a retry. Any other setup error leaves the
					// client unconnected until retryConnection or a disconnect callback.
					switch (responseCode)
					{
						case 2:	// BILLING_UNAVAILABLE
						case -1: // SERVICE_DISCONNECTED
						case 6: // ERROR
						{
							scheduleReconnect();
							break;
						}
					}
				}
			}

			@Override
			public void onBillingServiceDisconnected()
			{
				logDebug("billing service disconnected");
				scheduleReconnect();
			}
		};
		// The first connection attempt. Later attempts go through the same method, which does
		// nothing once onDestroy has cleared the client or the listener.
		reconnect();
	}

	/**
	 * Sever relationship with activity as it is being destroyed.
	 */
	public static void onDestroy()
	{
		debugLog("onDestroy");

		// Forget reference to activity
		ms_activity = null;

		// Disconnect from Google Play
		ms_stateListener = null;

		// Stop the connection delay callback
		if (ms_delayedActionHandler != null)
		{
			ms_delayedActionHandler.removeCallbacksAndMessages(null);
			// With the handler gone, scheduleReconnect resets the delay to zero and posts nothing.
			ms_delayedActionHandler = null;
		}

		if (ms_billingClient != null)
		{
			// Errors from ending the connection are swallowed, so the client field is still
			// cleared and teardown finishes.
			try
			{
				ms_billingClient.b();
			}
			catch (Exception ignored)
			{
			}
			ms_billingClient = null;
		}
	}

	/**
	 * Activity has resumed. Synchronize singleton state and session with this activity.
	 */
	public static void onResume()
	{
		debugLog("onResume");

		// Query for prices
		queryPrices();

		// Query for purchases
		queryPurchases();
	}

	/**
	 * Log a debug line.
	 */
	public static void logDebug(String line)
	{
		debugLog(line);
	}

	/**
	 * Retry connection to Google Play Billing Services.
	 */
	public static void retryConnection()
	{
		// Connects immediately and leaves the backoff delay as it is.
		reconnect();
	}

	/**
	 * Initiates a purchase process for a given product. Stores transaction ID temporarily it
	 * until completePurchase call.
	 * 
	 * @param transactionID  Transaction ID that will be used to complete purchase.
	 * @param productId  Product ID for the item being purchased.
	 */
	public static void initiatePurchase(String transactionID, String productId)
	{
		debugLog("initiatePurchase: pid=" + productId + ", tid=" + transactionID);

		// Check for service availability
		if (ms_billingClient != null)
		{
			BillingClientImpl billingClientImpl = (BillingClientImpl) ms_billingClient;
			// The client must be ready. Otherwise the request falls through to a failure report,
			// so native is not left waiting for an answer.
			if (billingClientImpl.z || billingClientImpl.I())
			{
				// Query product details for product to initiate purchase
				ProductQueryParams queryParams = new ProductQueryParams();
				ParamsBuilder productBuilder = new ParamsBuilder(7);
				productBuilder.id = productId;
				productBuilder.data = "inapp";
				queryParams.setProductList(Collections.singletonList(productBuilder.build()));
				if (queryParams.productList != null)
				{
					// The answer arrives later, tagged with productId. The billing flow is
					// launched only once that answer comes back.
					ms_billingClient.d(new ProductQueryParams(queryParams), new IdCallback(productId, 2));
					return;
				}
				Checks.fail("Product list must be set to a non empty list.");
				return;
			}
		}

		// Billing client not ready
		reportPurchaseFailure(productId);
	}

	/**
	 * Receive product details for a purchase to initiate.
	 * 
	 * @param productId  Product ID for the item being purchased.
	 * @param billingResult  Result of the query.
	 * @param productDetailsList  Details of the product that was queried.
	 */
	public static void onPurchaseProductDetailsQueried(String productId,
		BillingResult billingResult, ProductDetailsResult productDetailsList)
	{
		handlePurchaseProductDetailsQueried(productId, billingResult, productDetailsList);
	}

	/**
	 * Launch the billing flow for the product whose details were queried.
	 * 
	 * @param productId  Product ID for the item being purchased.
	 * @param billingResult  Result of the query.
	 * @param productDetailsList  Details of the product that was queried.
	 */
	private static void handlePurchaseProductDetailsQueried(String productId,
		BillingResult billingResult, ProductDetailsResult productDetailsList)
	{
		// Every branch except a successful launch ends in reportPurchaseFailure. Exactly one
		// product detail is required, so both an empty list and more than one entry count as
		// failure.
		if (billingResult.a != 0)
		{
			debugLog("initiatePurchase product details error: " + billingResult.c);
		}
		else if (productDetailsList.detailsList.isEmpty())
		{
			debugLog("initiatePurchase product details empty list: " + billingResult.c);
		}
		else if (productDetailsList.detailsList.size() > 1)
		{
			debugLog("initiatePurchase product details more than one in list");
		}
		else
		{
			debugLog("initiatePurchase product details retrieved, launching billing flow");
			// Stored before launching, so processPurchases can report a failure for this product
			// when the flow ends without a purchase.
			ms_purchaseProductId = productId;
			GameActivity activity = ms_activity != null ? ms_activity.get() : null;
			if (activity != null)
			{
				// Describe the product, with its offer token if there is one
				ParamsBuilder detailsBuilder = new ParamsBuilder(0);
				ProductDetails productDetails = productDetailsList.detailsList.get(0);
				detailsBuilder.data = productDetails;
				// The offer token is optional. Without it the params carry only the product
				// details.
				if (productDetails.a() != null)
				{
					String offerToken = productDetails.a().b;
					if (offerToken != null)
					{
						detailsBuilder.id = offerToken;
					}
				}
				if (detailsBuilder.data == null)
				{
					BillingCallbacks.fail("ProductDetails is required for constructing ProductDetailsParams.");
					return;
				}
				ArrayList<ProductDetailsParams> detailsParamsList = new ArrayList<>(
					Collections.singletonList(new ProductDetailsParams(detailsBuilder)));
				if (detailsParamsList.isEmpty())
				{
					Checks.fail("Details of the products must be provided.");
					return;
				}
				for (ProductDetailsParams detailsParams : detailsParamsList)
				{
					if (detailsParams == null)
					{
						Checks.fail("ProductDetailsParams cannot be null.");
						return;
					}
				}

				// Build the billing flow parameters
				BillingFlowParams flowParams = new BillingFlowParams();
				flowParams.a = !detailsParamsList.get(0).a.b.optString("packageName").isEmpty();

				// Neither an old purchase nor an external transaction ID is given
				boolean hasOldPurchase = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
				boolean noExternalTransactionId = TextUtils.isEmpty(null);
				if (hasOldPurchase && !noExternalTransactionId)
				{
					Checks.fail("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
					return;
				}
				flowParams.b = new UpdateParams(14);
				flowParams.d = new ArrayList<>();
				flowParams.c = ImmutableLists.copyOf(detailsParamsList);
				if (ms_billingClient.c(activity, flowParams).a == 0)
				{
					// Result arrives through the purchases listener
					return;
				}
			}
			// The launch failed or the activity is gone. Clearing the id keeps a later
			// processPurchases from reporting the same failure a second time.
			ms_purchaseProductId = null;
		}
		reportPurchaseFailure(productId);
	}

	/**
	 * Log a debug line.
	 * 
	 * @param message  Message to log.
	 */
	private static void debugLog(String message)
	{
		if (ms_debug)
		{
			Log.i(ms_packageName, message);
		}
	}

	/**
	 * Query prices from Google Play.
	 */
	private static void queryPrices()
	{
		if (ms_billingClient != null)
		{
			BillingClientImpl billingClientImpl = (BillingClientImpl) ms_billingClient;
			// Prices are requested only with a ready client and a non-empty id list. Otherwise
			// nothing is sent to native. onBillingReady queries only purchases, so prices that
			// were asked for before the connection came up are fetched on the next onResume or
			// retrieveProductPrices.
			if ((billingClientImpl.z || billingClientImpl.I()) &&
				ms_productIds != null && !ms_productIds.isEmpty())
			{
				logDebug("queryPrices");

				// Check that product details queries are supported and log the check
				BillingResult featureResult;
				if (!billingClientImpl.G(BillingFeatures.PRODUCT_DETAILS))
				{
					featureResult = BillingResults.FEATURE_CHECK_FAILED;
					if (featureResult.a != 0)
					{
						billingClientImpl.t(2, 5, featureResult);
					}
					else
					{
						try
						{
							billingClientImpl.A(LogEvents.create(5, BroadcastAction.BROADCAST_ACTION_UNSPECIFIED));
						}
						catch (Throwable e)
						{
							LogUtil.log("BillingClient", "Unable to log.", e);
						}
					}
				}
				else
				{
					if (billingClientImpl.r)
					{
						featureResult = BillingResults.FEATURE_SUPPORTED;
					}
					else
					{
						featureResult = BillingResults.FEATURE_NOT_SUPPORTED;
					}
					ApiFailureLog failureLog = null;
					ApiSuccessLog successLog = null;
					if (featureResult.a != 0)
					{
						try
						{
							ApiFailureLogBuilder failureBuilder = ApiFailureLog.newBuilder();
							ResultDetailsBuilder resultBuilder = ResultDetails.newBuilder();
							resultBuilder.setResponseCode(featureResult.a);
							String debugMessage = featureResult.c;
							resultBuilder.copyOnWrite();
							ResultDetails.setDebugMessage((ResultDetails) resultBuilder.instance, debugMessage);
							resultBuilder.setReason(20);
							failureBuilder.setResultDetails(resultBuilder);
							failureBuilder.setOperation(5);
							MessageBuilder contextBuilder = LogContext.newBuilder();
							contextBuilder.copyOnWrite();
							LogContext.setCode((LogContext) contextBuilder.instance, 10);
							LogContext context = (LogContext) contextBuilder.build();
							failureBuilder.copyOnWrite();
							ApiFailureLog.setContext((ApiFailureLog) failureBuilder.instance, context);
							failureLog = (ApiFailureLog) failureBuilder.build();
						}
						catch (Exception e)
						{
							LogUtil.log("BillingLogger", "Unable to create logging payload", e);
						}
						billingClientImpl.z(failureLog);
					}
					else
					{
						try
						{
							MessageBuilder successBuilder = ApiSuccessLog.newBuilder();
							successBuilder.copyOnWrite();
							ApiSuccessLog.setOperation((ApiSuccessLog) successBuilder.instance, 5);
							MessageBuilder contextBuilder = LogContext.newBuilder();
							contextBuilder.copyOnWrite();
							LogContext.setCode((LogContext) contextBuilder.instance, 10);
							LogContext context = (LogContext) contextBuilder.build();
							successBuilder.copyOnWrite();
							ApiSuccessLog.setContext((ApiSuccessLog) successBuilder.instance, context);
							successLog = (ApiSuccessLog) successBuilder.build();
						}
						catch (Exception e)
						{
							LogUtil.log("BillingLogger", "Unable to create logging payload", e);
						}
						billingClientImpl.A(successLog);
					}
				}
				// When product details are not supported, native still gets an answer, an empty
				// product list, so it does not wait for prices forever.
				if (featureResult.a == -2)
				{
					debugLog("queryPrices product details unsupported");
					queueOperation(new ActionRunnable(7));	// call forwardNoSkusReceived
					return;
				}

				// Every configured id is queried as an in-app product in one request.
				ArrayList usedProductList = new ArrayList<>();
				for (String productId : ms_productIds)
				{
					ParamsBuilder productBuilder = new ParamsBuilder(7);
					productBuilder.id = productId;
					productBuilder.data = "inapp";
					usedProductList.add(productBuilder.build());
				}

				// Query details for all products
				ProductQueryParams queryParams = new ProductQueryParams();
				queryParams.setProductList(usedProductList);
				if (queryParams.productList != null)
				{
					ms_billingClient.d(
						new ProductQueryParams(queryParams),
						new BillingCallbacks());
					return;
				}
				Checks.fail("Product list must be set to a non empty list.");
			}
		}
	}

	/**
	 * Handle response to SKU details query.
	 * 
	 * @param billingResult  Billing result from query.
	 * @param productDetailsList  List of product details associated with query.
	 */
	private static void handleProductDetailsQueried(BillingResult billingResult,
		ProductDetailsResult productDetailsList)
	{
		// On an error or an empty result nothing is forwarded to native.
		if (billingResult.a != 0)
		{
			logDebug("queryPrices product details error: " + billingResult.c);
		}
		else if (productDetailsList.detailsList.isEmpty())
		{
			logDebug("queryPrices product details empty list");
		}
		else
		{
			int count = productDetailsList.detailsList.size();
			logDebug("queryPrices product details retrieved, count=" + count);

			// Inform native of all the product details
			ArrayList<Product> productList = new ArrayList<>();
			for (ProductDetails productDetails : productDetailsList.detailsList)
			{
				// Details without this entry are skipped. The forwarded list can therefore be
				// shorter than count, or even empty.
				if (productDetails.a() != null)
				{
					productList.add(new Product(productDetails.c,
						productDetails.a().a));
				}
			}
			queueOperation(new DispatchRunnable(9, productList));	// call forwardSkusReceived
		}
	}

	/**
	 * Query purchases from Google Play.
	 */
	private static void queryPurchases()
	{
		if (ms_billingClient != null)
		{
			BillingClientImpl billingClientImpl = (BillingClientImpl) ms_billingClient;
			if (billingClientImpl.z || billingClientImpl.I())
			{
				logDebug("queryPurchases");

				// Query in-app purchases in case they need to be consumed
				PurchasesResponseListener listener = new BillingCallbacks();
				// Runs the query with a 30000 ms (30 s) timeout. A null return means the task was
				// not started. The listener is then called at once with the client's error result
				// and an empty list, so a result is always delivered.
				if (BillingClientImpl.g(new QueryPurchasesTask(billingClientImpl, listener, "inapp"), 30000L,
					new TimeoutTask(10, billingClientImpl, listener), billingClientImpl.h(),
					billingClientImpl.f()) == null)
				{
					BillingResult result = billingClientImpl.k();
					billingClientImpl.t(25, 9, result);
					listener.b(result, ImmutableArrayList.EMPTY);
				}
			}
		}
	}

	/**
	 * Report a purchase failure.
	 * 
	 * @param productId  Product ID for the item being purchased.
	 */
	private static void reportPurchaseFailure(String productId)
	{
		// Report failure
		logDebug("reporting purchase failure: " + productId);

		// Runs on the GL thread. It is dropped without notice when no activity is attached.
		queueOperation(new DispatchRunnable(8, productId));	// call forwardPurchaseFailure
	}

	/**
	 * Forward a purchase failure to native.
	 * 
	 * @param productId  Product ID for the item being purchased.
	 */
	public static void onPurchaseFailure(String productId)
	{
		forwardPurchaseFailure(productId);
	}

	/**
	 * Forward a purchase failure to native.
	 * 
	 * @param productId  Product ID for the item being purchased.
	 */
	private static void forwardPurchaseFailure(final String productId)
	{
		// Report failure to native
		GameActivity.Jni.onInAppPurchaseFailure(productId, null);
	}

	/**
	 * Forward prices to native.
	 * 
	 * @param productList  List of product IDs and prices to forward to native code.
	 */
	public static void onSkusReceived(ArrayList<Product> productList)
	{
		forwardSkusReceived(productList);
	}

	/**
	 * Forward prices to native.
	 * 
	 * @param productList  List of product IDs and prices to forward to native code.
	 */
	private static void forwardSkusReceived(final List<Product> productList)
	{
		// Report successful price retrieval to native
		GameActivity.Jni.onInAppPurchaseSkusReceived(new ProductList(productList));
	}

	/**
	 * Forward no prices to native.
	 */
	public static void onNoSkusReceived()
	{
		forwardNoSkusReceived();
	}

	/**
	 * Forward no prices to native.
	 */
	private static void forwardNoSkusReceived()
	{
		// Report unsuccessful price retrieval to native
		GameActivity.Jni.onInAppPurchaseSkusReceived(
			new ProductList(new ArrayList<>()));
	}

	/**
	 * Forward a purchase success to native.
	 * 
	 * @param transactionID  Transaction ID to use to complete the purchase.
	 * @param productId  Product ID for the item being purchased.
	 * @param purchaseData  Associated purchase data.
	 * @param signature  Signature of the purchase the data.
	 */
	public static void onPurchaseSuccess(String transactionID, String productId,
		String purchaseData, String signature)
	{
		forwardPurchaseSuccess(transactionID, productId, purchaseData, signature);
	}

	/**
	 * Forward a purchase success to native.
	 * 
	 * @param transactionID  Transaction ID to use to complete the purchase.
	 * @param productId  Product ID for the item being purchased.
	 * @param purchaseData  Associated purchase data.
	 * @param signature  Signature of the purchase the data.
	 */
	private static void forwardPurchaseSuccess(String transactionID, String productId,
		String purchaseData, String signature)
	{
		// Report successful purchase to native
		GameActivity.Jni.onInAppPurchaseSuccess(transactionID, productId,
			purchaseData, signature);
	}

	/**
	 * Process purchases from Google Play.
	 * 
	 * @param billingResult  Result associated with the purchases.
	 * @param purchases  Associated purchases.
	 */
	private static void processPurchases(BillingResult billingResult,
		List<Purchase> purchases)
	{
		debugLog("processPurchases");

		// Grab purchase product ID to report any failures.
		String purchaseProductId = ms_purchaseProductId;
		// The stored id is taken and cleared on every call. Only the first result after a launch
		// can report that product's failure.
		ms_purchaseProductId = null;

		// Handle based on response code
		int responseCode = billingResult.a;
		if (responseCode == 0)
		{
			// Check all unconsumed purchases
			if (purchases != null)
			{
				debugLog("purchase ok, count=" + purchases.size());
				for (Purchase purchase : purchases)
				{
					// Log purchase
					String tid = purchase.a();
					ArrayList products = purchase.b();
					// A purchase covering several products is reported as one joined id, e.g.
					// ["gems","coins"] becomes "gems|coins".
					String purchaseProductId2 = TextUtils.join("|", products);
					String productData = purchase.a;
					String productSig = purchase.b;

					// Send purchase information to native to process if the purchase isn't
					// already in pending
					if (getProductPurchaseState(purchase) !=
						4)
					{
						// Didn't purchase it a second time during deduplication interval
						Long reportTime = ms_reportedPurchaseTimes.get(tid);
						// Example: a token queued at t=100000 ms and seen again at 115000 ms
						// (15000 < 30000) is skipped. Seen again at 131000 ms (31000) it is queued
						// again, and its time is refreshed.
						if (reportTime != null && Math.abs(
							System.currentTimeMillis() - reportTime) <
							ms_purchaseDeduplicationIntervalMs)
						{
							// Duplicate purchase
							debugLog(
								"unconsumed purchase (duplicate): pid=" +
									purchaseProductId2 +
									", tid=" + tid);
						}
						else
						{
							// Purchase unconsumed, i.e. new
							debugLog(
								"unconsumed purchase: pid=" +
									purchaseProductId2 +
									", tid=" + tid + ", sig=" + productSig);
							// The time is recorded before queuing. If queueOperation drops the
							// task because no activity is attached, the token is still held back
							// for 30 s.
							ms_reportedPurchaseTimes.put(tid, System.currentTimeMillis());
							queueOperation(new PurchaseTask(tid, purchaseProductId2,
								productData, productSig));
						}

						// Purchase handled, no failure to report
						purchaseProductId = null;
					}
					else
					{
						// Purchase pending
						debugLog("purchase in pending state: pid=" +
							purchaseProductId2 + ", tid=" + tid + ", sig=" + productSig);
					}
				}
			}
		}
		else if (purchaseProductId == null)
		{
			// Log error
			debugLog("purchase error with no product: code=" +
				Integer.toString(billingResult.a) +
				", count=" + Integer.toString((purchases != null ? purchases.size() : 0)) +
				", message: " + billingResult.c);
		}
		else if (responseCode == 1)
		{
			// User cancelled
			debugLog("purchase cancelled: product=" + purchaseProductId);
		}
		else
		{
			// Log error
			debugLog("purchase error: product=" + purchaseProductId +
				", code=" + Integer.toString(billingResult.a) +
				", count=" + Integer.toString((purchases != null ? purchases.size() : 0)) +
				", message: " + billingResult.c);
		}

		// Report any failure (i.e. type that gets outstanding request out of list)
		if (purchaseProductId != null)
		{
			reportPurchaseFailure(purchaseProductId);
		}
	}

	/**
	 * Handle callback for potential purchase consumption.
	 * 
	 * @param purchase  Associated purchase.
	 * @param tid  ID of the transaction, used in the onInAppPurchaseSuccess call.
	 * @param billingResult  Result of the consume from Google Play.
	 * @param dbgProductId  For debugging purposes, the Product ID.
	 */
	public static void onConsumeResult(Purchase purchase, String tid,
		BillingResult billingResult, String dbgProductId)
	{
		handleConsumeResult(purchase, tid, billingResult, dbgProductId);
	}

	/**
	 * Handle callback for potential purchase consumption.
	 * 
	 * @param purchase  Associated purchase.
	 * @param tid  ID of the transaction, used in the onInAppPurchaseSuccess call.
	 * @param billingResult  Result of the consume from Google Play.
	 * @param dbgProductId  For debugging purposes, the Product ID.
	 */
	private static void handleConsumeResult(Purchase purchase, String tid,
		BillingResult billingResult, String dbgProductId)
	{
		// Only logged. Native hears nothing about consume success or failure.
		if (billingResult.a == 0)
		{
			// Consumed
			debugLog("consume success: pid=" +
				TextUtils.join("|", purchase.b()) +
				", tid=" + tid);
		}
		else
		{
			// Not consumed
			debugLog("consume failure: pid=" +
				TextUtils.join("|", purchase.b()) +
				", tid=" + tid + " err=" + billingResult.c);
		}
	}

	/**
	 * Complete a purchase for the given transaction ID. Queries purchases from Google Play for
	 * consumption.
	 * 
	 * @param transactionID  Transaction ID for the item to complete the purchase for.
	 */
	public static void completePurchase(String transactionID)
	{
		debugLog("completePurchase: tid=" + transactionID);
		// With no client the call does nothing and native is not told.
		if (ms_billingClient != null)
		{
			PurchasesResponseListener listener = new IdCallback(transactionID, 3);
			BillingClientImpl billingClientImpl = (BillingClientImpl) ms_billingClient;
			// Same query and timeout fallback as in queryPurchases. The result goes to
			// onCompletePurchaseQueried with this transaction ID.
			if (BillingClientImpl.g(new QueryPurchasesTask(billingClientImpl, listener, "inapp"), 30000L,
				new TimeoutTask(10, billingClientImpl, listener), billingClientImpl.h(),
				billingClientImpl.f()) == null)
			{
				BillingResult result = billingClientImpl.k();
				billingClientImpl.t(25, 9, result);
				listener.b(result, ImmutableArrayList.EMPTY);
			}
		}
	}

	/**
	 * Handle purchase queried response.
	 * 
	 * @param transactionID  ID of the transaction to complete.
	 * @param billingResult  Result of the purchase query.
	 * @param purchases  Purchases that were queried.
	 */
	private static void handleCompletePurchaseQueried(
		String transactionID, BillingResult billingResult, List<Purchase> purchases)
	{
		// Consume the purchase whose token matches the required transactionID
		for (Purchase purchase : purchases)
		{
			// The transaction ID must be the value processPurchases sent to native as tid. The
			// result code is not checked, and only the first match is consumed.
			if (purchase.a().equals(transactionID))
			{
				// Found purchase matching transactionID
				debugLog("completePurchase found matching purchase: pid=" +
					TextUtils.join("|", purchase.b()) +
					", tid=" + transactionID);
				String purchaseToken = purchase.a();
				if (purchaseToken != null)
				{
					ConsumeRequest consumeRequest = new ConsumeRequest(4, false);
					consumeRequest.purchaseToken = purchaseToken;
					// Without a client (after onDestroy) nothing is consumed. The purchase is
					// queried again on the next resume.
					if (ms_billingClient != null)
					{
						ms_billingClient.a(
							new PairCallback(7, purchase, transactionID),
							consumeRequest);
					}
					return;
				}
				Checks.fail("Purchase token must be set");
				return;
			}
		}

		// Couldn't find purchase matching transactionID
		debugLog("completePurchase failed to find matching purchase");
	}

	/**
	 * Receive query for complete purchase.
	 * 
	 * @param transactionID  ID of the transaction to complete.
	 * @param billingResult  Result of the purchase query.
	 * @param purchases  Purchases that were queried.
	 */
	public static void onCompletePurchaseQueried(String transactionID,
		BillingResult billingResult, List<Purchase> purchases)
	{
		handleCompletePurchaseQueried(transactionID, billingResult, purchases);
	}

	/**
	 * Callback when purchases have been updated and must be processed.
	 * 
	 * @param billingResult  Result of the purchase.
	 * @param purchases  Associated purchases.
	 */
	public static void onPurchasesUpdated(
		BillingResult billingResult, List<Purchase> purchases)
	{
		processPurchases(billingResult, purchases);
	}

	/**
	 * Handle purchases query result.
	 * 
	 * @param billingResult  Result of the query.
	 * @param purchases  Associated purchases.
	 */
	public static void onPurchaseQueryResult(
		BillingResult billingResult, List<Purchase> purchases)
	{
		processPurchases(billingResult, purchases);
	}

	/**
	 * Handle query of product details.
	 * 
	 * @param billingResult  Result of the query.
	 * @param productDetailsList  Details of all the products that were queried.
	 */
	public static void onProductDetailsQueried(BillingResult billingResult,
		ProductDetailsResult productDetailsList)
	{
		handleProductDetailsQueried(billingResult, productDetailsList);
	}

	/**
	 * Retrieve purchase product prices given a sku identifier.
	 */
	public static void retrieveProductPrices(final Set<String> productIds)
	{
		debugLog("retrieveProductPrices");

		// Create new arraylist since productIdentifiers might not be an arraylist
		ms_productIds = new ArrayList<>(productIds);
		queryPrices();
	}

	/**
	 * Billing service ready operations, e.g. query.
	 */
	public static void onBillingReady()
	{
		queryPurchases();
	}

	/**
	 * Queue an operation to be performed on the GL thread.
	 * 
	 * @param op  Operation to queue.
	 */
	private static void queueOperation(Runnable op)
	{
		// The operation is dropped without notice when the activity is gone or was never set.
		if (ms_activity != null)
		{
			GameActivity activity = ms_activity.get();
			if (activity != null)
			{
				activity.getRenderView().queueEvent(op);
			}
		}
	}

	/**
	 * Attempt to (re)connect.
	 */
	private static void reconnect()
	{
		logDebug("billing service reconnecting");
		if (ms_billingClient != null && ms_stateListener != null)
		{
			ms_billingClient.e(ms_stateListener);
		}
	}

	/**
	 * Schedule a reconnection after a delay.
	 */
	private static void scheduleReconnect()
	{
		if (ms_delayedActionHandler == null)
		{
			ms_reconnectDelayMs = 0;
		}
		else
		{
			// Calculate the delay until the next connection attempt
			if (ms_reconnectDelayMs == 0 || ms_reconnectDelayMs >= 5 * 60 * 1000)
			{
				ms_reconnectDelayMs = 1 * 1000;
			}
			else
			{
				ms_reconnectDelayMs = 2 * ms_reconnectDelayMs;
			}
			debugLog("reconnect in " + ms_reconnectDelayMs + " ms");
			ms_delayedActionHandler.postDelayed(new ActionRunnable(6),
				ms_reconnectDelayMs);
		}
	}

	/**
	 * Get the purchase state of the given product from Google Play Billing.
	 * 
	 * @param purchase  Data to find the purchase state with.
	 * 
	 * @return associated purchase state.
	 */
	static private int getProductPurchaseState(Purchase purchase)
	{
		// A purchase without a purchaseState field counts as 1, so it is treated as not pending
		// and is reported.
		return purchase.c.optInt("purchaseState", 1);
	}
}
