package sts.game.iap.googleplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClientImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.ShadowJni;
import sts.al.ArcaneLegends;
import sts.game.GameActivity;
import sts.game.GameHost;
import sts.game.iap.Product;
import sts.game.iap.ProductList;
import unnamed.BillingResults;
import unnamed.ProductDetails;
import unnamed.ProductDetailsResult;
import unnamed.Purchase;

@RunWith(RobolectricTestRunner.class)
public class GoogleplayPurchaseServiceTest
{
	private ActivityController<ArcaneLegends> m_controller;
	private ArcaneLegends m_activity;
	private GameActivity.Renderer m_renderer;

	@Before
	public void launch()
	{
		BillingClientImpl.reset();
		BillingClientImpl.addProduct("gems", "$0.99");
		BillingClientImpl.addProduct("coins", "$4.99");
		m_controller = GameHost.launch();
		m_activity = m_controller.get();
		m_renderer = GameHost.renderer(m_activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Map<String, String> prices(ShadowJni.Call call)
	{
		Map<String, String> prices = new HashMap<>();
		// Keys the ProductList from the callback's first argument by product id, so comparisons
		// ignore product order.
		for (Product product : ((ProductList) call.args[0]).m_products)
			prices.put(product.m_productId, product.m_formattedPrice);
		return prices;
	}

	/** The service reads the second argument as the product id. */
	private Object failureForBuying(String productId) throws InterruptedException
	{
		ShadowJni.reset();
		m_renderer.iapInitiatePurchase("tid", productId);
		return ShadowJni.await("onInAppPurchaseFailure").args[0];
	}

	@Test
	public void pricesOfCatalogueProductsReachTheEngine() throws InterruptedException
	{
		m_renderer.iapRetrieveProductPrices(Set.of("gems", "coins", "unknown"));
		assertEquals(Map.of("gems", "$0.99", "coins", "$4.99"), prices(ShadowJni.await("onInAppPurchaseSkusReceived")));

		// A client reads this flag when it connects, hence the second launch; its queries return
		// FEATURE_NOT_SUPPORTED with no details, so the engine gets an empty map.
		BillingClientImpl.setProductDetailsSupported(false);
		GameActivity unsupported = GameHost.launch().get();
		shadowOf(Looper.getMainLooper()).idle();
		GameHost.renderer(unsupported).iapRetrieveProductPrices(Set.of("gems"));
		assertEquals(Map.of(), prices(ShadowJni.await("onInAppPurchaseSkusReceived")));
	}

	@Test
	public void unpaidPurchasesFail() throws InterruptedException
	{
		assertEquals("gems", failureForBuying("gems"));
		assertEquals("unknown", failureForBuying("unknown"));
		// Reconnects now fail with code 2, so a purchase made after the drop also fails and
		// nothing is ever owned.
		BillingClientImpl.failSetup(2);
		BillingClientImpl.dropConnection();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("coins", failureForBuying("coins"));
		assertTrue(BillingClientImpl.ownedPurchases().isEmpty());
	}

	@Test
	public void paidPurchaseReachesTheEngineOnce() throws InterruptedException
	{
		BillingClientImpl.payNextFlow();
		m_renderer.iapInitiatePurchase("tid", "gems");
		ShadowJni.Call success = ShadowJni.await("onInAppPurchaseSuccess");
		Purchase purchase = BillingClientImpl.ownedPurchases().get(0);
		assertArrayEquals(new Object[] {purchase.a(), "gems", purchase.a, purchase.b}, success.args);

		// Resuming queries purchases again, which returns the same token within 30 s.
		ShadowJni.reset();
		m_controller.pause().resume();
		GameHost.drain(m_activity);
		assertEquals(0, ShadowJni.calls("onInAppPurchaseSuccess").size());
	}

	@Test
	public void pendingPurchaseIsNoSuccess() throws InterruptedException
	{
		// Purchase state 4 marks the flow pending, which the engine must see as a failure, not a
		// success.
		BillingClientImpl.makeNextFlowPending();
		assertEquals("gems", failureForBuying("gems"));
		assertEquals(0, ShadowJni.calls("onInAppPurchaseSuccess").size());
	}

	@Test
	public void completingConsumesThatPurchase() throws InterruptedException
	{
		BillingClientImpl.payNextFlow();
		m_renderer.iapInitiatePurchase("tid", "gems");
		String token = (String) ShadowJni.await("onInAppPurchaseSuccess").args[0];

		m_renderer.iapCompletePurchase("unknown");
		GameHost.drain(m_activity);
		assertEquals(1, BillingClientImpl.ownedPurchases().size());
		m_renderer.iapCompletePurchase(token);
		GameHost.drain(m_activity);
		assertTrue(BillingClientImpl.ownedPurchases().isEmpty());
	}

	@Test
	public void answersAfterTheActivityIsDestroyedAreDropped() throws InterruptedException
	{
		BillingClientImpl.payNextFlow();
		m_renderer.iapInitiatePurchase("tid", "gems");
		String token = (String) ShadowJni.await("onInAppPurchaseSuccess").args[0];
		// Copied before the destroy; the static callbacks are then called directly as late
		// answers, and an unchanged store shows no consume was sent.
		List<Purchase> owned = new ArrayList<>(BillingClientImpl.ownedPurchases());
		m_controller.pause().stop().destroy();

		// Answers to a purchase and to a completion that were asked for before the destroy.
		ProductDetailsResult details = new ProductDetailsResult(List.of(new ProductDetails("gems", "$0.99")));
		GoogleplayPurchaseService.onPurchaseProductDetailsQueried("gems", BillingResults.OK, details);
		GoogleplayPurchaseService.onCompletePurchaseQueried(token, BillingResults.OK, owned);
		assertEquals(owned, BillingClientImpl.ownedPurchases());
	}

	@Test
	public void droppedConnectionRetriesWithDoublingDelays()
	{
		// The steps are measured from the first delay seen.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		BillingClientImpl.failSetup(2);
		BillingClientImpl.dropConnection();
		looper.idle();
		long previousMs = 0;
		for (int retry = 0; retry < 3; ++retry)
		{
			int attempts = BillingClientImpl.connectionAttempts();
			long waitedMs = 0;
			// Advances the clock one second at a time until the attempt count moves, so waitedMs
			// is the delay rounded up to a whole second.
			for (; BillingClientImpl.connectionAttempts() == attempts; waitedMs += 1000)
				looper.idleFor(Duration.ofMillis(1000));
			// The first gap must be at least one second and each later one exactly twice the one
			// before, for example 2000, 4000, then 8000 ms.
			assertTrue(previousMs == 0 ? waitedMs >= 1000 : waitedMs == 2 * previousMs);
			previousMs = waitedMs;
		}
	}
}
