/*
 * Wraps the IronSource SDK for a game activity. initialize hops to the UI thread, which starts a
 * background task that sets the user id and then initializes only the offerwall ad unit. Pause and
 * resume are forwarded to the SDK, and the offerwall is shown only when the SDK reports one ready.
 */
package sts.game.ironsource;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ironsource.mediationsdk.IronSource;

import sts.game.GameActivity;

public class IronsourceImplementation
{
	private final static boolean ms_debug = false;
	
	private final GameActivity m_gameActivity;
	private final String m_packageName;
	private final String m_ironsourceAppId;
	
	public IronsourceImplementation(final GameActivity gameActivity, final String basePackageName, final String ironsourceAppId)
	{
		m_gameActivity = gameActivity;
		// The suffix is appended to the base, so "game" becomes "game.ironsource".
		m_packageName = basePackageName + ".ironsource";
		m_ironsourceAppId = ironsourceAppId;
	}
	
	public void initialize(final String accountId, boolean rewardedVideo)
	{
		// The AsyncTask is built and started on the UI thread, and the thread pool executor lets
		// it run alongside other AsyncTasks instead of queuing serially.
		m_gameActivity.runOnUiThread(()->{
			new Init(accountId, rewardedVideo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		});
	}
	
	// Activity overrides and such.
	
	public void onPause(final Activity actPause) { IronSource.onPause(actPause); }
	public void onResume(final Activity actResume) { IronSource.onResume(actResume); }
	
	// Offerwall
	
	public void showOfferWall()
	{
		// Skips the call when no offerwall is loaded yet.
		if (IronSource.isOfferwallAvailable())
			IronSource.showOfferwall(); 
	}
	
	// Rewarded Video
	
	public void updateHasVideo()
	{}
	
	public void showVideo(final Context context)
	{}
	
	// Interstitial
	
	public void loadInterstitial()
	{}
	
	public boolean hasInterstitial()
	{
		return false;
	}
	
	public void showInterstitial()
	{}
	
	// Init
	
	private class Init extends AsyncTask<Void, Void, Void>
	{
		private final String m_accountId;
		
		Init(final String accountId, final boolean rewardedVideo)
		{
			m_accountId = accountId;
		}
		
		@Override
		protected Void doInBackground(Void... args)
		{
			// The user id is set before init so it is already in place when initialization starts.
			IronSource.setUserId(m_accountId);
			IronSource.init(m_gameActivity, m_ironsourceAppId, IronSource.AD_UNIT.OFFERWALL);
			return null;
		}
	}
}
