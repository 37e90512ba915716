/*
 * Sends the install-referrer broadcast to the app package and checks that its referrer extra
 * reaches the ad receiver's static field.
 */
package sts.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest
{
	@Test
	public void installReferrerReachesTheAdSdkReceiver()
	{
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage("sts.al").putExtra("referrer", "utm_source=store"));
		// Receivers run on the main looper, so it is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=store", com.fyber.receivers.InstallReferrerReceiver.ms_referrer);
	}
}
