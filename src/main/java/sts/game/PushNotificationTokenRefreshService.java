/*
 * Responds to a Firebase instance ID token refresh by reading the current token and broadcasting
 * it, under the "token" extra, to a receiver action defined on GameActivity.
 */
package sts.game;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public abstract class PushNotificationTokenRefreshService extends FirebaseInstanceIdService 
{
	private static final boolean ms_debug = false;
	
	public PushNotificationTokenRefreshService()
	{
		
	}
	
	@Override
	public void onTokenRefresh()
	{
		String token = FirebaseInstanceId.getInstance().getToken();
		
		// Pass the new token on to the game's receiver
		Intent intent = new Intent();
		intent.setAction(GameActivity.PushNotificationDeviceTokenReceiver.ms_updateAction);
		// Setting the package limits delivery to receivers in that package.
		intent.setPackage(GameActivity.ms_packageName);
		intent.putExtra("token", token);	
		sendBroadcast(intent);		
	}
}
