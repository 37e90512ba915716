/*
 * Handles a broadcast by rebuilding the local notification schedule: a fresh manager loads stored
 * state, reschedules everything, then saves it back.
 */
package sts.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BootReceiver extends BroadcastReceiver 
{
	private static final boolean ms_debug = false;
	private static final String ms_packageName = "sts.game";
	public static Class<?> ms_bootReceiverClass;
	
	public BootReceiver()
	{
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{	    	
        // Scheduled notifications are lost on reboot, so schedule them again
        LocalNotificationManager nm = new LocalNotificationManager();
        // The three calls share one manager, so load runs first and save runs last.
        nm.load(context);
        nm.rescheduleAllLocalNotifications(context);
        nm.save(context);
	} 
}
