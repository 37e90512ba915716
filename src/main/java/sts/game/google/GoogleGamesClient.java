/*
 * Wraps Google Play Games sign-in for a game activity. Construction registers three activity
 * request codes and builds a fresh GoogleApiClientHelper, and a background task then checks Play
 * Services availability and either shows an error dialog or starts sign-in. When the helper
 * reports success, login requests a games server auth code and hands it to native code on the
 * render thread, signing in again on status codes 10001 or 2. Leaderboard and achievement calls
 * act only while the client is connected. m_gameActivity also serves as a liveness flag:
 * disconnect clears it, after which many entry points return early.
 */
package sts.game.google;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import sts.game.GameActivity;

public class GoogleGamesClient implements GoogleApiClientHelper.GoogleApiClientHelperListener
{
    private GoogleApiClientHelper m_googleApiClientHelper;
    private GameActivity m_gameActivity;
    /**
     * Request codes passed to startActivityForResult. The value 0 means no callback is registered,
     * and registerRequestCallbacks and unregisterRequestCallbacks test for it so that a code is
     * never registered twice or released while unset.
     */
    private int m_showAllLeaderboardsRequestCode;
    private int m_showAchievementsRequestCode;
    private int m_errorDialogRequestCode;
    /**
     * True while a server auth code request is in flight, so that repeated login calls do not
     * issue a second request. The result callback clears it.
     */
    private AtomicBoolean m_awaitingServerAuthCode = new AtomicBoolean(false);
    private final String m_packageName;

    public GoogleGamesClient(GameActivity gameActivity, String packageName)
    {
        m_gameActivity = gameActivity;
        m_packageName = packageName;
        m_showAllLeaderboardsRequestCode = 0;
        m_showAchievementsRequestCode = 0;
        m_errorDialogRequestCode = 0;

        // Both steps return early when m_gameActivity is null. A client built with a null activity
        // therefore registers no codes and creates no helper.
        registerRequestCallbacks();
        resetGameHelper();
    }

    // region GoogleApiClientHelperListener
    @Override
    public void onSignInFailed()
    {
        if (m_gameActivity == null) return;
        Log.w(m_packageName, "Unable to sign in to google play.");
    }

    @Override
    public void onSignInSucceeded()
    {
        if (m_gameActivity == null) return;

        Log.w(m_packageName, "Google games client connected.");
        Log.i(m_packageName, "Logging into Google Play Services");

        // Retrieve the Google auth server auth code.
        login();

    }
    // endregion

    public void login()
    {

    	if(!m_awaitingServerAuthCode.get()) {
            // Request a new serverAuthCode.
            GoogleApiClient googleApiClient = getClient();

            if (googleApiClient != null && googleApiClient.isConnected()) {
                m_awaitingServerAuthCode.set(true);
                Log.w(m_packageName, "Retrieving google auth server auth code.");
                // The result arrives asynchronously. The flag is cleared first, so every branch
                // below, including the reconnect, lets a later login call request a new code.
                Games.getGamesServerAuthCode(googleApiClient, GameActivity.ms_googleAuthServerClientId).setResultCallback(result -> {
                    m_awaitingServerAuthCode.set(false);
                    if (null == m_gameActivity) {
                        return;
                    }

                    if (result.getStatus().isSuccess()) {
                        String code = result.getCode();
                        Log.w(m_packageName, "Google games auth token received.");
                        // The JNI calls are queued onto the render view's thread instead of
                        // running on the callback thread. The token is passed before the login
                        // event, in that order.
                        m_gameActivity.getRenderView().queueEvent(() -> {
                            Log.w(m_packageName, "Passing google games server auth code to JNI.");
                            GameActivity.Jni.onGoogleAuthSetToken(code, true);
                            GameActivity.Jni.onGoogleAuthLogin();
                        });
                    } else if (result.getStatus().getStatusCode() == 10001 ||
                                    result.getStatus().getStatusCode() == 2) {

                        // For status codes 10001 and 2 the helper is disconnected and sign-in
                        // restarts. Once it succeeds, onSignInSucceeded calls login again, which
                        // can proceed because the flag was already cleared above.
                        Log.i(m_packageName, "reconnect required during auth token retrieval");
                        m_gameActivity.onGoogleGamesDisconnect();
                        // Disconnect the previous google api client and sign in again. The
                        // activity is kept, so onSignInSucceeded() can request the code.
                        m_googleApiClientHelper.disconnect();
                        m_googleApiClientHelper.beginUserInitiatedSignIn();
                    } else {
                        Log.w(m_packageName, String.format("Failed to retrieve auth token with no resolution (%d: %s)", result.getStatus().getStatusCode(), result.getStatus().getStatusMessage()));
                    }
                });
            } else if (!m_googleApiClientHelper.isConnecting() && m_gameActivity != null) {
                m_googleApiClientHelper.beginUserInitiatedSignIn();
            }
        }
    }


    public void onStart()
    {
        if (m_gameActivity == null) return;

        Log.w(m_packageName, "Starting google games client.");
        m_googleApiClientHelper.onStart(m_gameActivity);
    }

    public void onStop()
    {
    	Log.w(m_packageName, "Stopping google games client.");
        m_googleApiClientHelper.onStop();
    }

    public boolean isConnected()
    {
        return getClient().isConnected();
    }

    public void showLeaderboards()
    {
        Log.i(m_packageName, "GoogleGamesClient:  showLeaderboards");
        GoogleApiClient googleApiClient = getClient();
        // Each leaderboard and achievement operation runs only with a connected client and
        // otherwise does nothing, without reporting an error.
        if (googleApiClient.isConnected())
        {
            Intent allLeaderboardsIntent = Games.Leaderboards.getAllLeaderboardsIntent(googleApiClient);
            if (allLeaderboardsIntent != null)
            {
                // The activity result is routed to the CheckStateRequestCallback registered under
                // this code.
                m_gameActivity.startActivityForResult(allLeaderboardsIntent, m_showAllLeaderboardsRequestCode);
            }
        }
    }

    public void setLeaderboardScore(String leaderboardId, int leaderboardScore)
    {
        Log.i(m_packageName, "GoogleGamesClient:  setLeaderboardScore");
        GoogleApiClient googleApiClient = getClient();

        if (googleApiClient.isConnected()) {
            // The submission result is not observed here.
            Games.Leaderboards.submitScore(googleApiClient, leaderboardId, leaderboardScore);
        }
    }

    public void showAchievements()
    {
        Log.i(m_packageName, "GoogleGamesClient:  showAchievements");
        GoogleApiClient googleApiClient = getClient();

        if (googleApiClient.isConnected())
        {
            Intent achievementsIntent = Games.Achievements.getAchievementsIntent(googleApiClient);
            if (achievementsIntent != null)
            {
                // Its result is also handled by a CheckStateRequestCallback, the one registered
                // under the achievements code.
                m_gameActivity.startActivityForResult(achievementsIntent, m_showAchievementsRequestCode);
            }

        }
    }

    public void grantAchievement(String achievementId)
    {
        Log.i(m_packageName, "GoogleGamesClient:  grantAchievements");
		GoogleApiClient googleApiClient = getClient();
        if (googleApiClient.isConnected())	{
            Games.Achievements.unlock(googleApiClient, achievementId);
        }
    }

    public void invalidateAuthToken(String authToken)
    {
    }

    public void signOut()
    {
        // Don't do anything if the game activity is already dead.
        if(null == m_gameActivity) {
            return;
        }

        // The helper signs out first, and disconnect then releases the request codes and the
        // activity reference.
        m_googleApiClientHelper.signOut();
        disconnect();
    }

    // Disconnect the google api client.
    public void disconnect()
    {
        Log.w(m_packageName, "GoogleGamesClient:  Disconnecting google games client.");
        // This must run before m_gameActivity is cleared, because unregisterRequestCallbacks
        // returns early on a null activity and the codes would stay registered.
        unregisterRequestCallbacks();

        // No method sets the activity again, so from here on the guarded methods, the request
        // callbacks and any pending SignInTask do nothing.
        m_gameActivity = null;

        m_googleApiClientHelper.disconnect();
    }

    public boolean isConnecting()
    {
        return m_googleApiClientHelper.isConnecting();
    }

    private GoogleApiClient getClient()
    {
        return m_googleApiClientHelper.getApiClient();
    }

    private void showErrorDialog(final int playServicesStatusCode)
    {
        // Don't show the error dialog if the activity is already dead.
        if(null == m_gameActivity) return;

        // The dialog is built and shown on the UI thread, because SignInTask calls this method
        // from a background thread. The check inside is repeated because disconnect may clear the
        // activity before the runnable runs.
        m_gameActivity.runOnUiThread(() -> {

            // Check for null again, just for thoroughness.
            if(null == m_gameActivity) return;

            Log.w(m_packageName, "Showing Google Play Services error dialog.");

            // The error dialog reports its result under m_errorDialogRequestCode, which reaches
            // CheckStateRequestCallback.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(m_gameActivity, playServicesStatusCode, m_errorDialogRequestCode, null);
            if (dialog != null) {
                dialog.show();
            }
        });
    }

    private void registerRequestCallbacks()
    {
        if(null == m_gameActivity) return;

        Log.i(m_packageName, "GoogleGamesClient:  registerRequestCallbacks");

        // Each code is registered only while it is still 0, so a second call adds no duplicate
        // callbacks.
        if (m_showAllLeaderboardsRequestCode == 0)
        {
            m_showAllLeaderboardsRequestCode = m_gameActivity.registerRequestCallback(new CheckStateRequestCallback());
        }

        if (m_showAchievementsRequestCode == 0)
        {
            m_showAchievementsRequestCode = m_gameActivity.registerRequestCallback(new CheckStateRequestCallback());
        }

        if (m_errorDialogRequestCode == 0)
        {
            m_errorDialogRequestCode = m_gameActivity.registerRequestCallback(new CheckStateRequestCallback());
        }
    }

    private void unregisterRequestCallbacks()
    {
        if(null == m_gameActivity) return;

        Log.i(m_packageName, "GoogleGamesClient:  unregisterRequestCallbacks");

        // Each code is reset to 0 after it is released, so a later registration allocates a fresh
        // one.
        if (m_showAllLeaderboardsRequestCode != 0)
        {
            m_gameActivity.unregisterRequestCallback(m_showAllLeaderboardsRequestCode);
            m_showAllLeaderboardsRequestCode = 0;
        }

        if (m_showAchievementsRequestCode != 0)
        {
            m_gameActivity.unregisterRequestCallback(m_showAchievementsRequestCode);
            m_showAchievementsRequestCode = 0;
        }

        if (m_errorDialogRequestCode != 0)
        {
            m_gameActivity.unregisterRequestCallback(m_errorDialogRequestCode);
            m_errorDialogRequestCode = 0;
        }
    }

    private void resetGameHelper()
    {
        if(null == m_gameActivity) return;
        
        Log.i(m_packageName, "GoogleGamesClient: resetGameHelper");
        // An existing helper is signed out and unsubscribed from result codes before it is
        // replaced. On the first call, from the constructor, the field is still null and this step
        // is skipped.
        if (m_googleApiClientHelper != null)
        {
            m_googleApiClientHelper.signOut();
            m_googleApiClientHelper.unsubscribeFromResultCodes();
            m_googleApiClientHelper = null;
        }

        Vector<Scope> _list = new Vector<Scope>();

        // Retrieve the user's email and profile information.
        _list.add(new Scope("https://www.googleapis.com/auth/userinfo.email"));
        _list.add(new Scope("https://www.googleapis.com/auth/userinfo.profile"));

        m_googleApiClientHelper = new GoogleApiClientHelper(m_gameActivity, 1, _list, m_packageName);
        m_googleApiClientHelper.enableDebugLog(true);
        Log.w(m_packageName, "Initializing google games client helper.");
        // The listener is attached before SignInTask can begin sign-in, so the success and failure
        // callbacks come back to this object.
        m_googleApiClientHelper.setup(this);

        // Validate availability and begin sign-in in the background.
        new SignInTask(m_googleApiClientHelper).execute();
    }

    /**
     * Class to validate that google play services is available on the device and, if so, begin a user-initiated login.
     */
    private class SignInTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * The helper that was current when the task was created. doInBackground compares it with
         * the field, so that a task outlived by a later resetGameHelper does nothing.
         */
        private GoogleApiClientHelper m_helper;

        SignInTask(GoogleApiClientHelper googleApiClientHelper) {
            m_helper = googleApiClientHelper;
        }

        /**
         * Runs on a background thread. The availability check and the start of sign-in happen
         * here, and the error dialog is posted back to the UI thread.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            // Check for null in case of the game activity being killed.
            if (m_gameActivity == null) return null;

            // Only proceed if this is the most recent googleApiClientHelper instance.
            if(m_helper == m_googleApiClientHelper)
            {
                // Check GMS is available.
                int googlePlayServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(m_gameActivity);
                // Any status other than SUCCESS shows the Play Services error dialog instead of
                // signing in.
                if (googlePlayServicesStatus != ConnectionResult.SUCCESS)
                {
                    Log.w(m_packageName, "Google play services is not available, showing error dialog.");
                    showErrorDialog(googlePlayServicesStatus);
                }
                else
                {
                    Log.i(m_packageName, "Google play services is available, starting user initiated sign-in.");
                    m_helper.beginUserInitiatedSignIn();
                }
            }
            return null;
        }
    }

    /**
     * One instance is registered for each of the three request codes, and all of them handle
     * results the same way.
     */
    private class CheckStateRequestCallback implements GameActivity.RequestCallback
    {
        @Override
        public void execute(int resultCode, Intent intent)
        {
            if (null == m_gameActivity) return;//game is dead
            // 10001: reconnect required
            if (resultCode == 10001)
            {
                // Result code 10001 from the leaderboard, achievement or error dialog activity
                // notifies the activity and disconnects fully. Because that clears m_gameActivity,
                // later results return at the check above. Other result codes are ignored.
                Log.i(m_packageName, "google games reconnect required, handling disconnect");
                m_gameActivity.onGoogleGamesDisconnect();
                disconnect();
            }

        }
    }
}
