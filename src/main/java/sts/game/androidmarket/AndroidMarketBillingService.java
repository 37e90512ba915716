/*
 * Wraps the platform's in-app billing service, reached through the AIDL IMarketBillingService
 * stub, as a local Android Service that builds request Bundles, sends them synchronously and
 * passes results to registered NotificationReceiver objects. Most requests go through
 * sendOrQueueRequest: if no remote binding exists or a send fails, the request and its handler are
 * queued and a bind is started. BillingServiceConnection drains that queue in order once the
 * binding arrives. Results delivered as startService commands are decoded by onStartCommand and
 * sent to every receiver. In-process clients reach the instance through MarketBinder.
 */
package sts.game.androidmarket;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.UUID;

public class AndroidMarketBillingService extends Service
{
  /**
   * Callback for the remote billing binding; as an inner class it writes the outer service's
   * m_billingService and in-progress flag directly.
   */
  public class BillingServiceConnection implements ServiceConnection
  {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
      Log.i(ms_packageName, "Service connected:  com.android.vending.billing.MarketBillingService.BIND");
      // Turns the raw binder into the AIDL proxy; sendRequest treats a non-null value here as its
      // only sign that the remote service can be reached.
      m_billingService = IMarketBillingService.Stub.asInterface(service);
      // Cleared before draining so that, if a queued send fails, connectBillingService inside
      // sendRequest is not blocked by the flag and can bind again.
      m_serviceConnectionInProgress = false;
      sendQueuedRequests();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      Log.i(ms_packageName, "Service disconnected:  com.android.vending.billing.MarketBillingService.BIND");
      // With the proxy gone, the next sendRequest throws and starts a rebind, so requests sent
      // through sendOrQueueRequest wait in the queue until a new connection.
      m_billingService = null;
    }
  }

  /**
   * Returned from onBind so clients in the same process can reach this service object directly.
   */
  public static class MarketBinder extends Binder
  {
    /**
     * A weak reference does not keep the service reachable, so getBillingService can return null
     * once the service object is collected; callers must check for null.
     */
    private WeakReference<AndroidMarketBillingService> m_service;

    public MarketBinder(AndroidMarketBillingService service)
    {
      m_service = new WeakReference<AndroidMarketBillingService>(service);
    }

    public AndroidMarketBillingService getBillingService()
    {
      return m_service.get();
    }
  }

  /**
   * Pairs a request Bundle with the handler for its reply, so a send that failed for lack of a
   * connection can be replayed later by sendQueuedRequests.
   */
  public static class QueuedRequest
  {
    private final Bundle m_request;
    private final ResponseHandler m_responseHandler;

    public QueuedRequest(Bundle request, ResponseHandler responseHandler)
    {
      m_request = request;
      m_responseHandler = responseHandler;
    }

    public Bundle getRequest()
    {
      return m_request;
    }

    public void handleResponse(Bundle response)
    {
      m_responseHandler.handleResponse(response);
    }
  }

  public static class RequestFailureException extends Exception
  {
    public RequestFailureException()
    {
      super("Unable to send android market request.");
    }
  }

  /**
   * Receives the reply Bundle of one synchronous sendBillingRequest call; it is not called with
   * null, because sendRequest throws instead.
   */
  public interface ResponseHandler
  {
    public void handleResponse(Bundle response);
  }

  /**
   * Each method is called on every registered receiver, in the set's iteration order, for each
   * relayed command or successful request.
   */
  public interface NotificationReceiver
  {
    public void onPurchaseStateChanged(String notificationId);
    public void onPurchaseDataReceived(PurchaseData purchaseData);
    public void onResponseReceived(ResponseData responseData);
    public void onRequestSent(RequestData requestData);
    public void onNotificationConfirmed(String notificationId);
  }

  /**
   * Names one notification to confirm; the transaction id is copied into the RequestData that is
   * reported once the confirmation succeeds.
   */
  public static class NotificationData
  {
    public final UUID m_transactionId;
    public final String m_notificationId;
    public final String m_notificationSignature;

    public NotificationData(UUID transactionId, String notificationId, String signature)
    {
      m_transactionId = transactionId;
      m_notificationId = notificationId;
      m_notificationSignature = signature;
    }

    @Override
    public int hashCode()
    {
      return m_notificationSignature.hashCode();
    }
  }

  public static class PurchaseData
  {
    public final String m_signedData;
    public final String m_signature;

    public PurchaseData(String signedData, String signature)
    {
      m_signedData = signedData;
      m_signature = signature;
    }

    @Override
    public int hashCode()
    {
      return m_signature.hashCode();
    }
  }

  public static class ResponseData
  {
    public final long m_requestId;
    public final ResponseCode m_responseCode;

    public ResponseData(long requestId, ResponseCode responseCode)
    {
      m_requestId = requestId;
      m_responseCode = responseCode;
    }

    /**
     * Folds the 64-bit id into 32 bits by XOR-ing its high and low words, the same way
     * Long.hashCode does; for example, requestId 0x100000002 gives 1 ^ 2 = 3.
     */
    @Override
    public int hashCode()
    {
      return (int)(m_requestId ^ (m_requestId >>> 32));
    }
  }

  public static class RequestData
  {
    public final long m_requestId;
    public final UUID m_transactionId;
    public final String m_requestType;

    public RequestData(UUID transactionId, long requestId, String requestType)
    {
      m_requestId = requestId;
      m_transactionId = transactionId;
      m_requestType = requestType;
    }

    @Override
    public int hashCode()
    {
      return (int)(m_requestId ^ (m_requestId >>> 32));
    }
  }

  /**
   * Carries the notification id and nonce that createRetrievePurchaseDataBundle places in the
   * request.
   */
  public static class PurchaseRequestData
  {
    public final String m_notificationId;
    public final long m_nonce;

    public PurchaseRequestData(String notificationId, long nonce)
    {
      m_notificationId = notificationId;
      m_nonce = nonce;
    }

    @Override
    public int hashCode()
    {
      return m_notificationId.hashCode();
    }
  }

  /**
   * Integer response codes are matched to these constants by ordinal, both in onStartCommand and
   * in the reply handlers, so reordering or inserting constants changes how every code is read.
   */
  public enum ResponseCode
  {
    /*!
     * \brief Successful response.
     */
    OK,

    /*!
     * \brief User canceled request.
     */
    USER_CANCELED,

    /*!
     * \brief Service unavailable.
     */
    SERVICE_UNAVAILABLE,

    /*!
     * \brief Billing unavailable.
     */
    BILLING_UNAVAILABLE,

    /*!
     * \brief The item you are trying to purchase is not available.
     */
    ITEM_UNAVAILABLE,

    /*!
     * \brief Incorrect use of the API.
     */
    DEVELOPER_ERROR,

    /*!
     * \brief Unplanned error.
     */
    ERROR
  }

  private static final String ms_packageName = "sts.game";

  /**
   * Action strings and extra keys that onStartCommand expects on incoming intents; senders must
   * use these same constants.
   */
  public static final String ms_purchaseStateChangeAction = "purchaseStateChangeAction";
  public static final String ms_purchaseStateChange_notificationId = "purchaseStateChange_notificationId";

  public static final String ms_receivePurchaseDataAction = "receivePurchaseDataAction";
  public static final String ms_receivePurchaseData_signedData = "receivePurchaseData_signedData";
  public static final String ms_receivePurchaseData_signature = "receivePurchaseData_signature";

  public static final String ms_handleReceivedResponseAction = "handleReceivedResponseAction";
  public static final String ms_handleReceivedResponse_requestId = "handleReceivedResponse_requestId";
  public static final String ms_handleReceivedResponse_responseCodeIndex = "handleReceivedResponse_responseCodeIndex";

  /**
   * Null until the first isMarketSupported call, then holds that call's answer.
   */
  private Boolean m_isMarketSupported;
  private MarketBinder m_binder;
  private BillingServiceConnection m_billingServiceConnection;
  private IMarketBillingService m_billingService;
  /**
   * Set when bindService is called and cleared in onServiceConnected; it keeps repeated send
   * failures from issuing duplicate binds.
   */
  private boolean m_serviceConnectionInProgress;
  /**
   * FIFO of requests that could not be sent; new failures join the tail and sendQueuedRequests
   * works from the head.
   */
  private LinkedList<QueuedRequest> m_queuedRequests;
  /**
   * Receivers stay referenced until they are unregistered or onDestroy clears the set.
   */
  private Set<NotificationReceiver> m_notificationReceivers;

  /**
   * Only plain state is set here; the binder, the connection object and the first bind are made in
   * onCreate.
   */
  public AndroidMarketBillingService()
  {
    Log.d(ms_packageName, "Android market billing service initiated");

    m_binder = null;
    m_billingServiceConnection = null;
    m_billingService = null;
    m_serviceConnectionInProgress = false;
    m_queuedRequests = new LinkedList<QueuedRequest>();
    m_notificationReceivers = new HashSet<NotificationReceiver>();
    m_isMarketSupported = null;
  }

  @Override
  public void onCreate()
  {
    m_binder = new MarketBinder(this);
    m_billingServiceConnection = new BillingServiceConnection();
    // Starts the asynchronous bind at creation; until it completes, sendRequest fails and requests
    // sent through sendOrQueueRequest are queued.
    connectBillingService();
  }

  @Override
  public void onDestroy()
  {
    Log.d(ms_packageName, "Android market billing service destroyed");

    // With the set cleared, any later relay or reply handler has no receivers to call.
    m_notificationReceivers.clear();

    unbindService(m_billingServiceConnection);
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return m_binder;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    String action = intent.getAction();
    Bundle extras = intent.getExtras();
    // Without extras no action is decoded, but the service still stops itself for this start id
    // below.
    if (extras == null)
    {
      Log.w(ms_packageName, String.format("android market billing service received command [%s] without extras", action));
    }
    else if (ms_purchaseStateChangeAction.equals(action))
    {
      String notificationId = extras.getString(ms_purchaseStateChange_notificationId);
      handlePurchaseStateChange(notificationId);
    }
    else if (ms_receivePurchaseDataAction.equals(action))
    {
      String signedData = extras.getString(ms_receivePurchaseData_signedData);
      String signature = extras.getString(ms_receivePurchaseData_signature);

      handleReceivePurchaseData(signedData, signature);
    }
    else if (ms_handleReceivedResponseAction.equals(action))
    {
      long requestId = extras.getLong(ms_handleReceivedResponse_requestId);
      int responseCodeIndex = extras.getInt(ms_handleReceivedResponse_responseCodeIndex);

      ResponseCode[] responseCodes = ResponseCode.values();
      // Guards the array index: there are seven codes (indices 0 to 6), so an index of 7 or -1
      // maps to ERROR instead of throwing.
      ResponseCode responseCode = (responseCodeIndex >= 0 && responseCodeIndex < responseCodes.length) ? responseCodes[responseCodeIndex] : ResponseCode.ERROR;
      handleReceivedResponse(requestId, responseCode);
    }
    else
    {
      Log.w(ms_packageName, String.format("android market billing service received unknown command [%s]", action));
    }
    // Each command is handled synchronously and then only this start id is stopped;
    // START_NOT_STICKY asks the system not to recreate the service to redeliver commands if its
    // process is killed.
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  public void registerNotificationReceiver(NotificationReceiver notificationReceiver)
  {
    Log.d(ms_packageName, "Notification receiver registered with android market billing service");
    m_notificationReceivers.add(notificationReceiver);
  }

  public void unregisterNotificationReceiver(NotificationReceiver notificationReceiver)
  {
    Log.d(ms_packageName, "Android market billing service notification receiver unregistered");
    m_notificationReceivers.remove(notificationReceiver);
  }

  /**
   * Synchronous check made once: the first outcome, including false after a failed send, is kept
   * in m_isMarketSupported and returned by later calls. A failed send still starts a bind through
   * sendRequest, but this request is not queued.
   */
  public boolean isMarketSupported()
  {
    if (m_isMarketSupported == null)
    {
      Bundle request = createAvailabilityRequestBundle();
      try
      {
        Bundle response = sendRequest(request);
        if (response == null)
        {
          Log.i(ms_packageName, "android market availability check: null response");
          m_isMarketSupported = false;
        }
        else
        {
          // A reply without RESPONSE_CODE reads as ERROR's ordinal, so it counts as not supported.
          int responseCode = response.getInt("RESPONSE_CODE", ResponseCode.ERROR.ordinal());
          boolean isSupported = (responseCode == ResponseCode.OK.ordinal());
          Log.i(ms_packageName, String.format("android market availability check: %s (%d)", isSupported ? "available" : "not available", responseCode));
          m_isMarketSupported = isSupported;
        }
      }
      catch (RequestFailureException e)
      {
        m_isMarketSupported = false;
      }
    }

    return m_isMarketSupported;
  }

  /**
   * Only logs the id; no state changes here or in responseAcknowledged.
   */
  public void requestAcknowledged(long requestId)
  {
    Log.d(ms_packageName, String.format("request %d was acknowledged", requestId));
  }

  public void responseAcknowledged(long requestId)
  {
    Log.d(ms_packageName, String.format("response %d was acknowledged", requestId));
  }

  /**
   * The local handler class captures transactionId, which is why it is final, so the RequestData
   * it reports carries the caller's transaction.
   */
  public void initiatePurchase(final UUID transactionId, String productId, boolean isSubscription)
  {
    Log.i(ms_packageName, String.format("requesting android market purchase for transaction %s", transactionId));
    Bundle request = createPurchaseRequestBundle(transactionId, productId, isSubscription);

    class PurchaseResponseHandler implements ResponseHandler
    {
      @Override
      public void handleResponse(Bundle response)
      {
        int responseCode = response.getInt("RESPONSE_CODE", ResponseCode.ERROR.ordinal());
        long requestId = response.getLong("REQUEST_ID", -1);
        PendingIntent pendingIntent = (PendingIntent)response.getParcelable("PURCHASE_INTENT");

        // Both a pending intent and an OK code are needed; receivers hear onRequestSent before the
        // purchase UI is launched, and the reported requestId is -1 if REQUEST_ID is absent.
        if (pendingIntent != null && responseCode == ResponseCode.OK.ordinal())
        {
          RequestData requestData = new RequestData(transactionId, requestId, "initiatePurchase");
          for (NotificationReceiver notificationReceiver : m_notificationReceivers)
          {
            notificationReceiver.onRequestSent(requestData);
          }

          Log.d(ms_packageName, String.format("starting android market activity for transaction %s", transactionId));
          try
          {
            // Launches the UI held by the pending intent from this service's context, with an
            // empty fill-in intent and no flag changes.
            startIntentSender(pendingIntent.getIntentSender(), new Intent(), 0, 0, 0);
          }
          catch (IntentSender.SendIntentException e)
          {
            Log.e(ms_packageName, "unable to create the android market ui");
          }
        }
        else
        {
          Log.e(ms_packageName, "unable to request purchase using android market");
        }
      }
    }

    sendOrQueueRequest(request, new PurchaseResponseHandler());
  }

  /**
   * The reply handler only logs a non-OK code; it does not notify receivers.
   */
  public void retrievePurchaseData(PurchaseRequestData requestData)
  {
    Log.d(ms_packageName, String.format("retrieving purchase data for notification %s", requestData.m_notificationId));
    Bundle request = createRetrievePurchaseDataBundle(requestData.m_notificationId, requestData.m_nonce);

    class RetrievePurchaseDataResponseHandler implements ResponseHandler
    {
      @Override
      public void handleResponse(Bundle response)
      {
        int responseCode = response.getInt("RESPONSE_CODE", ResponseCode.ERROR.ordinal());
        if (responseCode != ResponseCode.OK.ordinal())
        {
          Log.e(ms_packageName, "unable to request purchase data from android market");
        }
      }
    }

    sendOrQueueRequest(request, new RetrievePurchaseDataResponseHandler());
  }

  /**
   * On an OK reply, each receiver gets onRequestSent and then onNotificationConfirmed before the
   * next receiver is called.
   */
  public void confirmNotification(final NotificationData notificationData)
  {
    Log.d(ms_packageName, String.format("confirming receipt of purchase data related to notifications %s", notificationData.m_notificationId));
    Bundle request = createNotificationConfirmationRequestBundle(notificationData.m_notificationId);

    class ConfirmNotificationResponseHandler implements ResponseHandler
    {
      @Override
      public void handleResponse(Bundle response)
      {
        int responseCode = response.getInt("RESPONSE_CODE", ResponseCode.ERROR.ordinal());
        long requestId = response.getLong("REQUEST_ID", -1);
        if (responseCode != ResponseCode.OK.ordinal())
        {
          Log.e(ms_packageName, "unable to confirm notifications using android market");
        }
        else
        {
          RequestData requestData = new RequestData(notificationData.m_transactionId, requestId, "confirmNotifications");
          for (NotificationReceiver notificationReceiver : m_notificationReceivers)
          {
            notificationReceiver.onRequestSent(requestData);
            notificationReceiver.onNotificationConfirmed(notificationData.m_notificationId);
          }
        }
      }
    }

    sendOrQueueRequest(request, new ConfirmNotificationResponseHandler());
  }

  /**
   * This method and the two below wrap the decoded extras and call the matching callback on every
   * registered receiver; with none registered, the data goes nowhere.
   */
  private void handlePurchaseStateChange(String notificationId)
  {
    Log.d(ms_packageName, String.format("relaying notification %s to account services", notificationId));
    for (NotificationReceiver notificationReceiver : m_notificationReceivers)
    {
      notificationReceiver.onPurchaseStateChanged(notificationId);
    }
  }

  private void handleReceivePurchaseData(String signedData, String signature)
  {
    Log.d(ms_packageName, "relaying purchase data to account services");
    PurchaseData purchaseData = new PurchaseData(signedData, signature);
    for (NotificationReceiver notificationReceiver : m_notificationReceivers)
    {
      notificationReceiver.onPurchaseDataReceived(purchaseData);
    }
  }

  private void handleReceivedResponse(long requestId, ResponseCode responseCode)
  {
    Log.d(ms_packageName, String.format("relaying response code for request %d to account services", requestId));
    ResponseData responseData = new ResponseData(requestId, responseCode);
    for (NotificationReceiver notificationReceiver : m_notificationReceivers)
    {
      notificationReceiver.onResponseReceived(responseData);
    }
  }

  /** This is the constructed bundle we'll send to the Market Service to check
   *  ability to do Mkt. */
  private Bundle createAvailabilityRequestBundle()
  {
    return createRequestBundle("CHECK_BILLING_SUPPORTED");
  }

  /** This is the constructed bundle we'll send to the Market Service to buy
   *  an item. */
  private Bundle createPurchaseRequestBundle(UUID transactionId, String productId, boolean isSubscription)
  {
    Bundle request = createRequestBundle("REQUEST_PURCHASE");

    // Request a specific product
    request.putString("ITEM_ID", productId);

    // The transaction id travels with the purchase as developer payload.
    request.putString("DEVELOPER_PAYLOAD", transactionId.toString());

    if (isSubscription)
    {
      // We're requesting a subscription.
      request.putString("ITEM_TYPE", "subs");
    }

    return request;
  }

  /** This is the constructed bundle we'll send to the Market Service when
   *  retrieving the signed Purchase Information. */
  private Bundle createRetrievePurchaseDataBundle(String notificationId, long nonce)
  {
    Bundle request = createRequestBundle("GET_PURCHASE_INFORMATION");

    // The array holds exactly one id, so each call asks about a single notification.
    String[] notifyIds = { notificationId };
    request.putStringArray("NOTIFY_IDS", notifyIds);
    request.putLong("NONCE", nonce);

    return request;
  }

  /** This is the bundle we'll use to acknowledge delivery of the signed
   *  purchase information. */
  private Bundle createNotificationConfirmationRequestBundle(String notificationId)
  {
    Bundle request = createRequestBundle("CONFIRM_NOTIFICATIONS");

    String[] notifyIds = { notificationId };
    request.putStringArray("NOTIFY_IDS", notifyIds);

    return request;
  }

  /**
   * Every request carries the method name, API version 2 and this app's package name; each
   * specific builder adds its own keys afterwards.
   */
  private Bundle createRequestBundle(String requestMethod)
  {
    Bundle request = new Bundle();
    request.putString("BILLING_REQUEST", requestMethod);
    request.putInt("API_VERSION", 2);
    request.putString("PACKAGE_NAME", getPackageName());
    return request;
  }

  /**
   * A failed send is not retried here: the request and handler go to the tail of the queue, and
   * because sendRequest has already started a bind, the handler runs later from onServiceConnected
   * if the connection succeeds.
   */
  private void sendOrQueueRequest(Bundle request, ResponseHandler responseHandler)
  {
    try
    {
      Bundle response = sendRequest(request);
      responseHandler.handleResponse(response);
    }
    catch (RequestFailureException e)
    {
      m_queuedRequests.add(new QueuedRequest(request, responseHandler));
    }
  }

  private Bundle sendRequest(Bundle request) throws RequestFailureException
  {
    Bundle response = null;
    if (m_billingService != null)
    {
      try
      {
        response = m_billingService.sendBillingRequest(request);
      }
      catch (RemoteException e)
      {
        // Dropping the proxy after a RemoteException makes the null-response path below start a
        // rebind.
        m_billingService = null;
        Log.e(ms_packageName, "Unable to send android market request");
      }
    }

    // A null response covers three cases: no binding, a RemoteException, or a null reply from the
    // service; each one starts a bind and throws so the caller can queue or fall back.
    if (response == null)
    {
      connectBillingService();
      throw new RequestFailureException();
    }

    return response;
  }

  /**
   * Drains in FIFO order: peek sends the head and pop removes it only after its handler has run,
   * so a failed send leaves that request at the head and ends the loop, keeping the order for the
   * next connection.
   */
  private void sendQueuedRequests()
  {
    try
    {
      while (!m_queuedRequests.isEmpty())
      {
        QueuedRequest queuedRequest = m_queuedRequests.peek();
        Bundle response = sendRequest(queuedRequest.getRequest());
        queuedRequest.handleResponse(response);
        m_queuedRequests.pop();
      }
    }
    catch (RequestFailureException e)
    {
    }
  }

  private void connectBillingService()
  {
    // The flag stops a second bindService while one is pending; onServiceConnected resets it.
    if (!m_serviceConnectionInProgress)
    {
      String serviceName = "com.android.vending.billing.MarketBillingService.BIND";
      Log.d(ms_packageName, "Binding to service:  " + serviceName);
      m_serviceConnectionInProgress = true;
      // BIND_AUTO_CREATE starts the remote service if needed; the result arrives asynchronously in
      // BillingServiceConnection.
      bindService(new Intent(serviceName), m_billingServiceConnection, BIND_AUTO_CREATE);
    }
  }
}
