/*
 * Forwards each received broadcast, with its original context and intent, to a newly created
 * receiver from the com.fyber.receivers package.
 */
package sts.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The delegate instance is local, so it exists only for this one delivery.
            com.fyber.receivers.InstallReferrerReceiver installReferrerReceiver = new com.fyber.receivers.InstallReferrerReceiver();
            installReferrerReceiver.onReceive(context, intent);
        }
        catch (Exception ex) {
            // Failures in the forwarded receiver are ignored.
        }
    }
}
