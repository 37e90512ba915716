// Stand-in for the ad SDK's install referrer receiver, which no registry serves. It keeps the
// referrer of the last INSTALL_REFERRER broadcast it was handed, where the SDK would report it.
package com.fyber.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver
{
	public static String ms_referrer;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		ms_referrer = intent.getStringExtra("referrer");
	}
}
