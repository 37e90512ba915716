/*
 * Client-side ServiceConnection for AndroidMarketBillingService that forwards calls to the bound
 * service object. While no service is attached, it keeps acknowledgments, purchase-data requests
 * and notification confirmations in sets. onServiceConnected gets the service through
 * MarketBinder, registers the stored receiver and then replays the four sets in a fixed order,
 * clearing each one. Purchase starts and support checks are not held: while disconnected, a
 * purchase start is dropped and a support check returns false.
 */
package sts.game.androidmarket;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import sts.game.androidmarket.AndroidMarketBillingService.MarketBinder;
import sts.game.androidmarket.AndroidMarketBillingService.NotificationData;
import sts.game.androidmarket.AndroidMarketBillingService.NotificationReceiver;
import sts.game.androidmarket.AndroidMarketBillingService.PurchaseRequestData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AndroidMarketServiceConnection implements ServiceConnection
{
  private static final String ms_packageName = "sts.game";

  /**
   * Only one receiver is kept, and it is registered with the service each time a connection
   * arrives.
   */
  private NotificationReceiver m_notificationReceiver;
  private AndroidMarketBillingService m_service;
  /**
   * These are HashSets, so replay order within a set is unspecified and an id added twice is
   * replayed once.
   */
  private Set<Long> m_pendingRequestAcknowledgments;
  private Set<Long> m_pendingResponseAcknowledgments;
  private Set<PurchaseRequestData> m_pendingPurchaseDataRequests;
  private Set<NotificationData> m_pendingNotificationConfirmations;

  public AndroidMarketServiceConnection()
  {
    m_pendingRequestAcknowledgments = new HashSet<Long>();
    m_pendingResponseAcknowledgments = new HashSet<Long>();
    m_pendingPurchaseDataRequests = new HashSet<PurchaseRequestData>();
    m_pendingNotificationConfirmations = new HashSet<NotificationData>();
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service)
  {
    Log.i(ms_packageName, "android market billing service has been connected");
    // The cast works only for the MarketBinder returned by onBind, so the service must be bound
    // within this process; getBillingService can still return null because of its weak reference.
    m_service = ((MarketBinder)service).getBillingService();

    if (m_service != null)
    {
      // Registration comes before the replays, so the receiver hears the callbacks that replayed
      // confirmations trigger synchronously.
      if (m_notificationReceiver != null) m_service.registerNotificationReceiver(m_notificationReceiver);

      for (Long requestId : m_pendingRequestAcknowledgments)
      {
        m_service.requestAcknowledged(requestId);
      }
      m_pendingRequestAcknowledgments.clear();

      for (Long requestId : m_pendingResponseAcknowledgments)
      {
        m_service.responseAcknowledged(requestId);
      }
      m_pendingResponseAcknowledgments.clear();

      // Each replay goes through the service's sendOrQueueRequest, so a request that still cannot
      // be sent moves into the service's own queue before this set is cleared.
      for (PurchaseRequestData requestData : m_pendingPurchaseDataRequests)
      {
        m_service.retrievePurchaseData(requestData);
      }
      m_pendingPurchaseDataRequests.clear();

      for (NotificationData notificationData : m_pendingNotificationConfirmations)
      {
        m_service.confirmNotification(notificationData);
      }
      m_pendingNotificationConfirmations.clear();
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    Log.i(ms_packageName, "android market billing service has been disconnected");
    if ((m_notificationReceiver != null) && (m_service != null))
    {
      m_service.unregisterNotificationReceiver(m_notificationReceiver);
    }
    // With the field null, later calls below are stored in the pending sets, except purchases and
    // support checks.
    m_service = null;
  }

  public void registerNotificationReceiver(NotificationReceiver notificationReceiver)
  {
    m_notificationReceiver = notificationReceiver;
    if ((m_service != null) && (m_notificationReceiver != null)) m_service.registerNotificationReceiver(m_notificationReceiver);
  }

  public void unregisterNotificationReceiver(NotificationReceiver notificationReceiver)
  {
    if ((m_service != null) && (m_notificationReceiver != null)) m_service.unregisterNotificationReceiver(m_notificationReceiver);
    m_notificationReceiver =  null;
  }

  /**
   * Returns false while disconnected without checking anything.
   */
  public boolean isMarketSupported()
  {
    return (m_service != null ? m_service.isMarketSupported() : false);
  }

  /**
   * With no service attached, the purchase is dropped without notice; nothing is queued.
   */
  public void initiatePurchase(UUID transactionId, String productId, boolean isSubscription)
  {
    if (m_service != null)
    {
      m_service.initiatePurchase(transactionId, productId, isSubscription);
    }
  }

  public void requestAcknowledged(long requestId)
  {
    Log.d(ms_packageName, "Forwarding request acknowledgment to android market billing service");
    if (m_service != null)
    {
      m_service.requestAcknowledged(requestId);
    }
    else
    {
      m_pendingRequestAcknowledgments.add(new Long(requestId));
    }
  }

  public void responseAcknowledged(long requestId)
  {
    Log.d(ms_packageName, "Forwarding response acknowledgment to android market billing service");
    if (m_service != null)
    {
      m_service.responseAcknowledged(requestId);
    }
    else
    {
      m_pendingResponseAcknowledgments.add(new Long(requestId));
    }
  }

  public void retrievePurchaseData(PurchaseRequestData requestData)
  {
    Log.d(ms_packageName, "Forwarding instruction to retrieve purchase data to android market billing service");
    if (m_service != null)
    {
      m_service.retrievePurchaseData(requestData);
    }
    else
    {
      m_pendingPurchaseDataRequests.add(requestData);
    }
  }

  /**
   * Confirmations made while disconnected wait in a set and are sent as confirmNotification on the
   * next connection.
   */
  public void acknowledgeNotification(NotificationData notificationData)
  {
    Log.d(ms_packageName, "Forwarding purchase data confirmation to android market billing service");
    if (m_service != null)
    {
      m_service.confirmNotification(notificationData);
    }
    else
    {
      m_pendingNotificationConfirmations.add(notificationData);
    }
  }

}
