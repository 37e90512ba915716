// Stand-in for the native engine library, which is not here: a Robolectric shadow of
// GameActivity.Jni that records every native call with its arguments, in order, for the start and
// the tests to read. Calls made on the GL thread arrive later; await waits for them.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import sts.game.GameActivity;
import sts.game.iap.ProductList;

/**
 * Each Jni native method is replaced by one that only appends its name and arguments to a shared
 * list under that list's lock; tests read copies through calls and await, and reset empties the
 * list between tests.
 */
@Implements(className = "sts.game.GameActivity$Jni", isInAndroidSdk = false)
public class ShadowJni
{
	public static final class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			// For example, touchBegin with 1.0, 2.0 and 0 prints as touchBegin(1.0, 2.0, 0).
			return name + Arrays.deepToString(args).replace('[', '(').replace(']', ')');
		}
	}

	private static final List<Call> ms_calls = new ArrayList<>();

	public static void reset()
	{
		synchronized (ms_calls)
		{
			ms_calls.clear();
		}
	}

	public static List<Call> calls()
	{
		synchronized (ms_calls)
		{
			// A copy is returned, so callers can walk it while the GL thread keeps recording.
			return new ArrayList<>(ms_calls);
		}
	}

	public static List<Call> calls(String name)
	{
		List<Call> named = new ArrayList<>();
		for (Call call : calls())
			if (call.name.equals(name))
				named.add(call);
		return named;
	}

	/**
	 * Waits up to five seconds for the first call of that name and returns it. Meanwhile the main
	 * looper's posted work runs, as a device would run it; call it from the test thread.
	 */
	public static Call await(String name) throws InterruptedException
	{
		long end = System.nanoTime() + 5_000_000_000L;
		while (calls(name).isEmpty() && System.nanoTime() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		List<Call> named = calls(name);
		if (named.isEmpty())
			throw new AssertionError("the engine got no " + name + ": " + calls());
		return named.get(0);
	}

	private static void record(String name, Object... args)
	{
		synchronized (ms_calls)
		{
			ms_calls.add(new Call(name, args));
		}
	}

	/**
	 * The record leaves out renderer and configFile, so a test sees ten arguments here, not
	 * twelve.
	 */
	@Implementation protected static void init(int width, int height, float dpi, GameActivity.Renderer renderer, String deviceId, String systemVersion, String deviceModel, String languageCode, String countryCode, String configFile, String configPath, String cachePath) { record("init", width, height, dpi, deviceId, systemVersion, deviceModel, languageCode, countryCode, configPath, cachePath); }
	@Implementation protected static void touchBegin(float x, float y, int pointerIndex) { record("touchBegin", x, y, pointerIndex); }
	@Implementation protected static void touchMove(float x, float y, int pointerIndex) { record("touchMove", x, y, pointerIndex); }
	@Implementation protected static void touchEnd(float x, float y, int pointerIndex, boolean pointerUp) { record("touchEnd", x, y, pointerIndex, pointerUp); }
	@Implementation protected static void touchCancel(float x, float y, int pointerIndex) { record("touchCancel", x, y, pointerIndex); }
	@Implementation protected static void setMotion(float x, float y) { record("setMotion", x, y); }
	@Implementation protected static void step() { record("step"); }
	@Implementation protected static void updateApplicationLaunchedByType(String launchType, long contentKeyCrc) { record("updateApplicationLaunchedByType", launchType, contentKeyCrc); }
	@Implementation protected static void updatePushNotificationDeviceToken(String token) { record("updatePushNotificationDeviceToken", token); }
	@Implementation protected static void onCreate() { record("onCreate"); }
	@Implementation protected static void onPause() { record("onPause"); }
	@Implementation protected static void onResume() { record("onResume"); }
	@Implementation protected static void setDefaultAudioParams(int sampleRate, int audioBufferSize) { record("setDefaultAudioParams", sampleRate, audioBufferSize); }
	@Implementation protected static void onGoogleAuthSetToken(String token, boolean onlyExisting) { record("onGoogleAuthSetToken", token, onlyExisting); }
	@Implementation protected static void onGoogleAuthLogin() { record("onGoogleAuthLogin"); }
	@Implementation protected static void onGlSurfaceCreated() { record("onGlSurfaceCreated"); }
	@Implementation protected static void onFocusChanged(boolean hasFocus) { record("onFocusChanged", hasFocus); }
	@Implementation protected static void onKeyDown(int keyValue) { record("onKeyDown", keyValue); }
	@Implementation protected static void onKeyUp(int keyValue) { record("onKeyUp", keyValue); }
	@Implementation protected static void onInAppPurchaseSkusReceived(ProductList productList) { record("onInAppPurchaseSkusReceived", productList); }
	@Implementation protected static void onInAppPurchaseSuccess(String productId, String orderId, String purchaseToken, String signature) { record("onInAppPurchaseSuccess", productId, orderId, purchaseToken, signature); }
	@Implementation protected static void onInAppPurchaseFailure(String productID, byte[] errorString) { record("onInAppPurchaseFailure", productID, errorString); }
	@Implementation protected static void completeAsyncResolve(String host, InetAddress[] inetAddresses) { record("completeAsyncResolve", host, inetAddresses); }
	@Implementation protected static void completeNotificationEnable(boolean status) { record("completeNotificationEnable", status); }
	@Implementation protected static void completeTextInput(int sequence, byte[] textData) { record("completeTextInput", sequence, textData); }
	@Implementation protected static void completeSystemAlertMessage() { record("completeSystemAlertMessage"); }
	@Implementation protected static void completeSystemConfirmMessage(boolean ok) { record("completeSystemConfirmMessage", ok); }
}
