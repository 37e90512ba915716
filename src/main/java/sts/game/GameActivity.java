/*
 * Hosts a native game engine inside an Android activity: onCreate reads the bundled config and
 * device details, then builds a GLSurfaceView with a custom EGL context factory, config chooser
 * and Renderer, and attaches touch, key and text-input handlers. Once the GL surface exists, the
 * Renderer hands itself and those details to native code in Jni.init. Its public methods turn
 * native requests into UI work by posting to the render view's UI thread. Results return through
 * Jni, either directly from UI callbacks or queued onto the GL thread with queueEvent. Lifecycle
 * callbacks keep a few shared fields current and forward pause, resume and focus changes to native
 * code in the same way. install() must run before parseSource and before the first surface change,
 * because both read the fields it fills.
 */
package sts.game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.MessagingJob;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import sts.game.iap.ProductList;
import sts.game.iap.googleplay.GoogleplayPurchaseService;

/**
 * Declared abstract, so it only runs through a subclass. Its state is the instance fields at the
 * bottom of the class plus the public static ms_ fields, which the nested static types also read
 * directly.
 */
public abstract class GameActivity extends Activity
{
    /**
     * Native entry points. Callers here use two threads. Touch, key, dialog, text-input and
     * launch-type calls go straight from the UI thread. Lifecycle, focus, permission, DNS, auth
     * and push-token results are queued onto the GL thread with queueEvent.
     */
    public static class Jni
    {
        /**
         * Called from onSurfaceChanged on every surface change, not just once, with the width
         * forced to the longer side of the surface.
         */
        public static native void init(int width, int height, float dpi, Renderer renderer, String deviceId, String systemVersion, String deviceModel, String languageCode, String countryCode, String configFile, String configPath, String cachePath);
        public static native void touchBegin(float x, float y, int pointerIndex);
        public static native void touchMove(float x, float y, int pointerIndex);
        /**
         * pointerUp is true only for ACTION_UP, the last finger lifting, and false when one of
         * several fingers lifts.
         */
        public static native void touchEnd(float x, float y, int pointerIndex, boolean pointerUp);
        public static native void touchCancel(float x, float y, int pointerIndex);
        public static native void setMotion(float x, float y);
        public static native void step();
        /**
         * contentKeyCrc is read from an int extra and widened to long; it stays 0 when the extra
         * is absent.
         */
        public static native void updateApplicationLaunchedByType(String launchType, long contentKeyCrc);
        public static native void updatePushNotificationDeviceToken(String token);
        public static native void onCreate();
        public static native void onPause();
        public static native void onResume();
        public static native void setDefaultAudioParams(int sampleRate, int audioBufferSize);
        public static native void onGoogleAuthSetToken(String token, boolean onlyExisting);
        public static native void onGoogleAuthLogin();
        public static native void onGlSurfaceCreated();
        public static native void onFocusChanged(boolean hasFocus);
        public static native void onKeyDown(int keyValue);
        public static native void onKeyUp(int keyValue);
        /**
         * Receives the product list fetched for iapRetrieveProductPrices; the purchase callbacks
         * below carry the outcome of iapInitiatePurchase.
         */
        public static native void onInAppPurchaseSkusReceived(ProductList productList);
        public static native void onInAppPurchaseSuccess(String productId, String orderId, String purchaseToken, String signature);
        public static native void onInAppPurchaseFailure(String productID, byte[] errorString);
        public static native void completeAsyncResolve(String host, InetAddress[] inetAddresses);
        public static native void completeNotificationEnable(boolean status);
        /**
         * sequence echoes the value given to beginTextInput, so native code can match a result to
         * its request; textData is UTF-8.
         */
        public static native void completeTextInput( int sequence, byte[] textData );
        public static native void completeSystemAlertMessage();
        public static native void completeSystemConfirmMessage( boolean ok );
    }

    /**
     * Translates a fixed set of Android key codes into the engine's own key values. A key not in
     * the map is left for the system to handle.
     */
    public static class RenderViewKeyListener implements View.OnKeyListener
    {
        /**
         * Holds two engine values for one Android key. The Alt state of the event picks which one
         * is sent.
         */
        public static class WindowKey
        {
            int m_altValue;
            int m_noAltValue;

            /**
             * Single-value form: the key sends the same value whether or not Alt is held.
             */
            public WindowKey(int value)
            {
                m_altValue   = value;
                m_noAltValue = value;
            }

            /**
             * Two-value form. Only KEYCODE_BACK uses it: 0x90 when Alt is held, 0 otherwise.
             */
            public WindowKey(int altWindowsKey, int nonAltWindowsKey)
            {
                m_altValue   = altWindowsKey;
                m_noAltValue = nonAltWindowsKey;
            }
        }

        /**
         * Filled once in the constructor and never changed afterwards, so lookups in onKey need no
         * locking.
         */
        HashMap<Integer, WindowKey> m_gameKeys;

        public RenderViewKeyListener() {
            m_gameKeys = new HashMap<>();
            m_gameKeys.put(KeyEvent.KEYCODE_BACK,     new WindowKey(0x90, 0));
            m_gameKeys.put(KeyEvent.KEYCODE_MENU,     new WindowKey(0x9c));
            m_gameKeys.put(KeyEvent.KEYCODE_DPAD_UP,  new WindowKey(0x98));
            m_gameKeys.put(KeyEvent.KEYCODE_DPAD_DOWN, new WindowKey(0x99));
            m_gameKeys.put(KeyEvent.KEYCODE_DPAD_LEFT, new WindowKey(0x9a));
            m_gameKeys.put(KeyEvent.KEYCODE_DPAD_RIGHT, new WindowKey(0x9b));
            m_gameKeys.put(KeyEvent.KEYCODE_ENTER,     new WindowKey(0x1b));
            m_gameKeys.put(KeyEvent.KEYCODE_SEARCH,     new WindowKey(0x9d));
            m_gameKeys.put(KeyEvent.KEYCODE_DPAD_CENTER,     new WindowKey(0x93));
            m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_Y,     new WindowKey(0x91));
            m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_X,     new WindowKey(0x92));
            m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_SELECT,     new WindowKey(0x94));
            m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_START,     new WindowKey(0x95));
            m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_L1,     new WindowKey(0x96));
            m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_R1,     new WindowKey(0x97));
        }

        /**
         * Consumes both down and up events of a mapped key but forwards only events with repeat
         * count 0. Holding DPAD_UP therefore sends one onKeyDown(0x98) and, on release, one
         * onKeyUp(0x98), while the auto-repeat downs are swallowed. Any other action, and any
         * unmapped key, returns false.
         */
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
        {
            if (m_gameKeys.containsKey(keyCode))
            {
                WindowKey windowKey = m_gameKeys.get(keyCode);

                // Every stored value is non-null, so after containsKey this check only guards the
                // map's nullable get.
                if (windowKey != null)
                {
                    int keyValue = keyEvent.isAltPressed() ? windowKey.m_altValue : windowKey.m_noAltValue;
                    switch (keyEvent.getAction())
                    {
                        case KeyEvent.ACTION_DOWN:
                            if (keyEvent.getRepeatCount() == 0) {
                                Jni.onKeyDown(keyValue);
                            }
                            return true;
                        case KeyEvent.ACTION_UP:
                            if (keyEvent.getRepeatCount() == 0) {
                                Jni.onKeyUp(keyValue);
                            }
                            return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Forwards raw view-pixel coordinates to native code. The third argument passed to Jni is
     * always the pointer id, not the index, because ids stay stable for a finger while indices
     * shift as other fingers come and go.
     */
    public static class TouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            int action = motionEvent.getActionMasked();

            int pointerIndex;

            switch( action )
            {
                // For both the first finger and extra fingers, getActionIndex picks the pointer
                // that just went down.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    pointerIndex = motionEvent.getActionIndex();
                    Jni.touchBegin(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex), motionEvent.getPointerId(pointerIndex));
                    break;

                case MotionEvent.ACTION_UP:
                    pointerIndex = motionEvent.getActionIndex();
                    Jni.touchEnd(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex), motionEvent.getPointerId(pointerIndex), true);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    pointerIndex = motionEvent.getActionIndex();
                    Jni.touchEnd(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex), motionEvent.getPointerId(pointerIndex), false);
                    break;

                // Move events carry no action index, so every active pointer's current position is
                // sent: three fingers give three touchMove calls. Batched historical samples are
                // not forwarded.
                case MotionEvent.ACTION_MOVE:
                    for( pointerIndex = 0; pointerIndex < motionEvent.getPointerCount(); ++pointerIndex )
                        Jni.touchMove( motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex), motionEvent.getPointerId(pointerIndex) );
                    break;

                case MotionEvent.ACTION_CANCEL:
                    pointerIndex = motionEvent.getActionIndex();
                    Jni.touchCancel(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex), motionEvent.getPointerId(pointerIndex));
                    break;
            }

            // Returning true for every action keeps the view receiving the rest of the gesture
            // after ACTION_DOWN.
            return true;
        }
    }

    /**
     * Creates an OpenGL ES 2.0 context that shares no objects with any other context.
     */
    public static class EglContextFactory implements GLSurfaceView.EGLContextFactory
    {
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
        {
            // Drains errors left over from earlier EGL calls, so the check after creation logs
            // only failures of this call.
            checkEglError("Before eglCreateContext", egl);

            // Requests client version 2; the list must end with EGL_NONE.
            int[] attribute_list = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribute_list);

            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
        {
            egl.eglDestroyContext(display, context);
        }
    }

    /**
     * Picks the matching EGL config that uses the fewest bytes per pixel. A count query comes
     * first, then a fetch of that many configs, then scoring.
     */
    public static class EglConfigChooser implements GLSurfaceView.EGLConfigChooser
    {
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {
            // EGL treats these sizes as minimums. The request is at least 8 bits each of red,
            // green and blue, any alpha, depth of at least 16 and stencil of at least 1, with ES 2
            // rendering required.
            int[] configAttributes = { EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE,
                    0, EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_STENCIL_SIZE, 1, EGL14.EGL_NONE };

            int[] configCount = new int[1];

            // A null config array makes this call report only the number of matches in
            // configCount.
            if (!egl.eglChooseConfig(display, configAttributes, null, 0, configCount))
                throw new RuntimeException("eglChooseConfig: unable to query configuration count");

            if (configCount[0] <= 0)
                throw new RuntimeException("eglChooseConfig: no matching configurations");

            // Sized from the first pass; the second pass fills it and may update configCount
            // again.
            EGLConfig[] configs = new EGLConfig[configCount[0]];

            if (!egl.eglChooseConfig(display, configAttributes, configs, configs.length, configCount))
                throw new RuntimeException("eglChooseConfig: unable to fetch reported configurations");

            // One-element arrays serve as out parameters for eglGetConfigAttrib and are
            // overwritten for each config.
            int[] colorBits = new int[1];
            int[] redBits   = new int[1];
            int[] greenBits = new int[1];
            int[] blueBits  = new int[1];
            int[] alphaBits = new int[1];
            int[] depthBits = new int[1];
            int[] stencil   = new int[1];
            int[] numSamples= new int[1];

            EGLConfig prefConfig = null;
            // Starts far above any realistic score, so the first config that is queried fully
            // becomes the candidate.
            int prefScore     = 1000;
            int prefColorBits = 0;

            for (EGLConfig config : configs)
            {
                // A config whose attributes cannot all be read is skipped rather than failing the
                // whole choice.
                if (!egl.eglGetConfigAttrib(display, config, EGL14.EGL_RED_SIZE, redBits))     continue;
                if (!egl.eglGetConfigAttrib(display, config, EGL14.EGL_GREEN_SIZE, greenBits)) continue;
                if (!egl.eglGetConfigAttrib(display, config, EGL14.EGL_BLUE_SIZE, blueBits))   continue;
                if (!egl.eglGetConfigAttrib(display, config, EGL14.EGL_ALPHA_SIZE, alphaBits)) continue;
                if (!egl.eglGetConfigAttrib(display, config, EGL14.EGL_DEPTH_SIZE, depthBits)) continue;
                if (!egl.eglGetConfigAttrib(display, config, EGL14.EGL_STENCIL_SIZE, stencil)) continue;
                if (!egl.eglGetConfigAttrib(display, config, EGL14.EGL_SAMPLE_BUFFERS, numSamples))   continue;

                // Score = colour bytes × sample factor + depth/stencil bytes, each rounded up to
                // whole bytes. RGB888, no alpha, d24 s8, no sample buffers gives (24+0+7)/8 = 3,
                // plus (24+8+7)/8 = 4, for 7. The same with 8-bit alpha gives 4 + 4 = 8, so it
                // loses.
                colorBits[0] = redBits[0] + greenBits[0] + blueBits[0];
                long colorBytes  = (colorBits[0] + alphaBits[0] + 7) / 8;
                long depthBytes  = (depthBits[0] + stencil[0] + 7) / 8;
                // EGL_SAMPLE_BUFFERS is 0 or 1, so a multisampled config counts as twice the
                // colour bytes, not as its actual sample count.
                long sampleCount = numSamples[0] + 1;
                long pixelBytes  = colorBytes * sampleCount;
                long score       = pixelBytes + depthBytes;

                // On an equal score the config with more RGB bits wins. On a full tie the earlier
                // config in EGL's list is kept.
                if (score < prefScore || score == prefScore && colorBits[0] > prefColorBits)
                {
                    prefScore     = (int)score;
                    prefColorBits = colorBits[0];
                    prefConfig    = config;
                }
            }

            // Reached only when every config failed an attribute query.
            if (prefConfig == null)
                throw new RuntimeException("eglChooseConfig: unable to determine preferred configuration");

            // The loop left the arrays holding the last config visited, so the chosen config is
            // queried again to log its real values.
            if (!egl.eglGetConfigAttrib(display, prefConfig, EGL14.EGL_RED_SIZE, redBits) ||
                !egl.eglGetConfigAttrib(display, prefConfig, EGL14.EGL_GREEN_SIZE, greenBits) ||
                !egl.eglGetConfigAttrib(display, prefConfig, EGL14.EGL_BLUE_SIZE, blueBits) ||
                !egl.eglGetConfigAttrib(display, prefConfig, EGL14.EGL_ALPHA_SIZE, alphaBits) ||
                !egl.eglGetConfigAttrib(display, prefConfig, EGL14.EGL_DEPTH_SIZE, depthBits) ||
                !egl.eglGetConfigAttrib(display, prefConfig, EGL14.EGL_STENCIL_SIZE, stencil) ||
                !egl.eglGetConfigAttrib(display, prefConfig, EGL14.EGL_SAMPLE_BUFFERS, numSamples))
                throw new RuntimeException("eglChooseConfig: unable to re-query preferred configuration");

            Log.i(ms_packageName, String.format("selected egl config: r=%d,g=%d,b=%d,a=%d,d=%d,s=%d,m=%d", redBits[0], greenBits[0], blueBits[0], alphaBits[0], depthBits[0], stencil[0], numSamples[0]));

            return prefConfig;
        }
    }

    /**
     * Inner class, so it calls the activity's methods and fields directly; m_activity is the same
     * GameActivity that created it in onCreate. Public methods that touch views post their work to
     * the render view, which runs it on the UI thread, while private apply methods do the work
     * there.
     */
    public class Renderer implements GLSurfaceView.Renderer
    {
        private final Activity m_activity;

        public Renderer(Activity activity)
        {
            m_activity = activity;
        }

        /**
         * Allows the screen to turn off. disableIdle keeps it on through the render view's
         * keep-screen-on flag.
         */
        public void enableIdle()
        {
            getRenderView().post(() -> applyEnableIdle());
        }

        private void applyEnableIdle()
        {
            getRenderView().setKeepScreenOn(false);
        }

        public void disableIdle()
        {
            getRenderView().post(() -> applyDisableIdle());
        }

        private void applyDisableIdle()
        {
            getRenderView().setKeepScreenOn(true);
        }

        /**
         * Clears the "gauth" preference. googleAuthIsLoggedIn reads it, and handleGoogleAuthIntent
         * sets it when a token arrives.
         */
        public void googleAuthClearCredentials()
        {
            getPreferences(MODE_PRIVATE).edit().putBoolean("gauth", false).apply();
        }

        public boolean googleAuthIsLoggedIn()
        {
            return getPreferences(MODE_PRIVATE).getBoolean("gauth", false);
        }

        public void googleAuthLogin()
        {
            getRenderView().post(() -> applyGoogleAuthLogin());
        }

        /**
         * Opens the browser on a Google OAuth URL that asks for the email and profile scopes.
         * response_type=token makes the token come back in the redirect's fragment. Redirect URI
         * and client id come from the static ms_ fields.
         */
        private void applyGoogleAuthLogin()
        {
            String googleAuthUrl = "https://accounts.google.com/o/oauth2/auth?scope=https://www.googleapis.com/auth/userinfo.email+https://www.googleapis.com/auth/userinfo.profile&response_type=token";
            googleAuthUrl += "&redirect_uri=" + ms_googleAuthRedirectUri;
            googleAuthUrl += "&client_id=" + ms_googleAuthClientId;
            // handleGoogleAuthIntent takes a token only from a redirect that carries this state.
            String state = UUID.randomUUID().toString();
            getPreferences(MODE_PRIVATE).edit().putString("gauthState", state).apply();
            googleAuthUrl += "&state=" + state;

            // A user who has never completed a login is forced through the consent screen.
            if (!googleAuthIsLoggedIn())
            {
                googleAuthUrl += "&approval_prompt=force";
            }

            Intent googleIntent = new Intent(Intent.ACTION_VIEW);
            googleIntent.setData(Uri.parse(googleAuthUrl));

            // With no activity able to open the URL, the failure is swallowed and native code gets
            // no auth callback.
            try
            {
                startActivity(googleIntent);
            }
            catch (ActivityNotFoundException e)
            {
            }
        }

        /**
         * Accepts null so callers can pass the result of getAssetFd unchecked. Close errors are
         * ignored.
         */
        public void closeAssetFd(AssetFileDescriptor fd)
        {
            if (fd != null)
                try
                {
                    fd.close();
                }
                catch (IOException e)
                {
                }
        }

        /**
         * Returns null instead of throwing, for example when the asset is missing or stored
         * compressed, which openFd cannot open.
         */
        public AssetFileDescriptor getAssetFd(String filename)
        {
            try
            {
                return getAssets().openFd(filename);
            }
            catch (IOException e)
            {
                return null;
            }
        }

        /**
         * The notification manager is null between onStop and the next onStart. During that time
         * these getters return false and the setters do nothing.
         */
        public boolean getPushNotificationsEnabled()
        {
            return getLocalNotificationManager() != null && getLocalNotificationManager().getPushNotificationsEnabled();
        }

        public void setPushNotificationsEnabled(boolean isEnabled)
        {
            if (getLocalNotificationManager() != null)
            {
                getLocalNotificationManager().setPushNotificationsEnabled(isEnabled);
            }
        }

        public boolean getNotificationsPreferenceExists()
        {
            return getLocalNotificationManager() != null && getLocalNotificationManager().getNotificationsPreferenceExists();
        }

        public void setNotificationsPreferenceExists(boolean exists)
        {
            if (getLocalNotificationManager() != null)
            {
                getLocalNotificationManager().setNotificationsPreferenceExists(exists);
            }
        }

        /**
         * Purchases go through Google Play only when the config's source is "googleplay"; for any
         * other source the call does nothing.
         */
        public void iapInitiatePurchase(String productId, String developerPayload)
        {
            if ( getSourceName().equals("googleplay") )
            {
                GoogleplayPurchaseService.initiatePurchase(productId, developerPayload);
            }
        }

        public void iapCompletePurchase(String orderId)
        {
            if ( getSourceName().equals("googleplay") )
            {
                GoogleplayPurchaseService.completePurchase(orderId);
            }
        }

        public void iapRetrieveProductPrices(Set<String> skuSet)
        {
            if ( getSourceName().equals("googleplay") )
            {
                GoogleplayPurchaseService.retrieveProductPrices(skuSet);
            }
        }

        private int getDpiApi1() {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.densityDpi;
        }

        @RequiresApi(api = Build.VERSION_CODES.R)
        private int getDpiApi30() {
            return getResources().getConfiguration().densityDpi;
        }

        /**
         * API 30 and later read density from the resource configuration; older versions read
         * DisplayMetrics of the default display.
         */
        private int getDpi()
        {
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? getDpiApi30() : getDpiApi1();
        }

        private int getDisplayRotationApi8()
        {
            Display display = getWindowManager().getDefaultDisplay();
            return display.getRotation();
        }

        /**
         * Returns 0, the same value as ROTATION_0, when the activity has no display attached.
         */
        @RequiresApi(api = Build.VERSION_CODES.R)
        private int getDisplayRotationApi30()
        {
            if (getDisplay() != null)
                return getDisplay().getRotation();
            return 0;
        }

        private int getDisplayRotation()
        {
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? getDisplayRotationApi30() : getDisplayRotationApi8();
        }

        /**
         * Only ROTATION_90 counts as landscape, so a device turned to ROTATION_270 is passed as
         * not landscape.
         */
        public void motionInstall()
        {
            boolean isLandscape = getDisplayRotation() == Surface.ROTATION_90;
            Sensors.install(m_activity, isLandscape);
        }

        /**
         * These two read fields that the battery receiver updates. Before the first broadcast they
         * hold false and 1.0 from onCreate.
         */
        public boolean isPluggedIn()
        {
            return m_pluggedIn;
        }

        public float getBatteryLevel()
        {
            return m_batteryLevel;
        }

        /**
         * Returns the raw ANDROID_ID, or "" when it is null. The id given to Jni.init is the
         * stored one from getOrGenerateDeviceId instead.
         */
        public String getHardwareDeviceId()
        {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId != null ? androidId : "";
        }

        /**
         * Opens the system share chooser with url as plain text. A missing handler is ignored.
         */
        public void handleShare(String url)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, "Share"));
            }
            catch (ActivityNotFoundException e)
            {
            }
        }

        /**
         * Decodes the UTF-8 arguments on the calling thread and builds the dialog on the UI
         * thread. Both buttons share one listener, which reports true for OK and false for Cancel.
         */
        public void systemConfirmMessage(byte[] titleData, byte[] messageData, byte[] okButtonLabelData, byte[] cancelButtonLabelData)
        {
            final String jtitle    = utf8BytesToString(titleData);
            final String jmessage  = utf8BytesToString(messageData);
            final String jokLabel  = utf8BytesToString(okButtonLabelData);
            final String jcanLabel = utf8BytesToString(cancelButtonLabelData);
            getRenderView().post(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
                builder.setTitle(jtitle).setMessage(jmessage)
                        .setPositiveButton(jokLabel, getConfirmDialogListener((GameActivity) m_activity))
                        .setNegativeButton(jcanLabel, getConfirmDialogListener((GameActivity) m_activity));
                builder.create().show();
            });
        }

        public void systemAlertMessage(byte[] titleData, byte[] messageData, byte[] okButtonLabelData)
        {
            final String jtitle    = utf8BytesToString(titleData);
            final String jmessage  = utf8BytesToString(messageData);
            final String jokLabel  = utf8BytesToString(okButtonLabelData);
            getRenderView().post(() -> showSystemAlert(jtitle, jmessage, jokLabel));
        }

        /**
         * Static form of systemAlertMessage for callers that already hold decoded strings and a
         * Renderer.
         */
        static void runSystemAlertMessage(Renderer renderer, String title, String message, String okLabel) {
            ((GameActivity) renderer.m_activity).getRenderView().post(() -> renderer.showSystemAlert(title, message, okLabel));
        }

        /**
         * Runs on the UI thread. The shared AlertDialogListener reports the OK press to native
         * code.
         */
        private void showSystemAlert(String title, String message, String okLabel) {
            AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
            builder.setTitle(title).setMessage(message).setPositiveButton(okLabel, getAlertDialogListener((GameActivity)m_activity));
            builder.create().show();
        }

        @SuppressWarnings("UnnecessaryReturnStatement")
        public void handleUrl(String url)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try
            {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                return;
            }
        }

        /**
         * The body is converted from HTML into a Spanned, so markup in messageData turns into
         * formatting in the mail app. The address must be a plain string, while subject and body
         * arrive as UTF-8 bytes.
         */
        public void handleEmail(String emailAddress, byte[] subjectData, byte[] messageData)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ emailAddress });
                intent.putExtra(Intent.EXTRA_SUBJECT, utf8BytesToString(subjectData));
                String message = utf8BytesToString(messageData);
                intent.putExtra(Intent.EXTRA_TEXT, fromHtml(message));
                startActivity(Intent.createChooser(intent, "Email:"));
            }
            catch (ActivityNotFoundException e)
            {
            }
        }

        @SuppressWarnings("deprecation")
        private Spanned fromHtmlApi1(String message) {
            return Html.fromHtml(message);
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        private Spanned fromHtmlApi24(String message) {
            return LocaleHelper.htmlToSpanned(message);
        }

        /**
         * API 24 and later go through LocaleHelper; older versions use the deprecated one-argument
         * Html.fromHtml.
         */
        private Spanned fromHtml(String message)
        {
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? fromHtmlApi24(message) : fromHtmlApi1(message);
        }

        @SuppressWarnings("BooleanMethodIsAlwaysInverted")
        private boolean canHandleUrlApi1(String url)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            return !getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        }

        @SuppressWarnings("BooleanMethodIsAlwaysInverted")
        @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
        private boolean canHandleUrlApi33(String url)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            return !getPackageManager().queryIntentActivities(intent, PackageFlags.defaultResolveInfoFlags()).isEmpty();
        }

        /**
         * True when at least one activity in the default category can view the URL. API 33 and
         * later pass the flags object that the newer queryIntentActivities overload requires.
         */
        public boolean canHandleUrl(String url)
        {
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? canHandleUrlApi33(url) : canHandleUrlApi1(url);
        }

        /**
         * Hops to the UI thread before starting the AsyncTask, since AsyncTask requires execution
         * to start from the main thread.
         */
        public void requestNotificationToken()
        {
            m_activity.runOnUiThread(() -> applyRequestNotificationToken());
        }

        private void applyRequestNotificationToken()
        {
            new PushTokenRequestTask((GameActivity) m_activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * id and time are narrowed to int, so values beyond int range wrap: 4294967297L becomes 1.
         * delay stays a long.
         */
        public void scheduleLocalNotification(long id, long time, byte[] key, byte[] text, long delay)
        {
            if ( getLocalNotificationManager() != null )
            {
                getLocalNotificationManager().scheduleLocalNotification(getApplicationContext(), (int) id, (int) time, utf8BytesToString(key), utf8BytesToString(text), delay);
            }
        }

        public void cancelLocalNotification(long id, long time)
        {
            if ( getLocalNotificationManager() != null )
            {
                getLocalNotificationManager().cancelLocalNotification(getApplicationContext(), (int) id, (int) time);
            }
        }

        /**
         * Holds the activity weakly, so the posted runnable does not keep a destroyed activity
         * alive. If permission is already granted, native code hears true at once. Otherwise the
         * system dialog opens and onRequestPermissionsResult reports the answer.
         */
        public void requestNotificationEnable()
        {
            WeakReference<GameActivity> weakActivity = new WeakReference<>((GameActivity) this.m_activity);
            getRenderView().post(() -> enableNotificationsFromRef(weakActivity));
        }

        private static void enableNotificationsFromRef(WeakReference<GameActivity> aweakActivity) {
            GameActivity activity = aweakActivity.get();
            if (activity != null)
            {
                int perm = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
                if (perm != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            PERMISSION_RESULT_POST_NOTIFICATIONS);
                }
                else
                {
                    activity.getRenderView().queueEvent(() -> Jni.completeNotificationEnable(true));
                }
            }
        }

        /**
         * Modifier bits are checked in a fixed order: 0x2 email, then 0x4 number, then 0x1
         * password, otherwise sentence-capitalised text. 0x8 allows suggestions, and 0x10 keeps
         * the field open after Enter. For example, 0x3 gives an email field because email is
         * checked first, and 0x9 gives a password field with suggestions allowed.
         */
        public void beginTextInput(int modifiers, byte[] textData, byte[] hintData, int maxChars, boolean selectAll, int sequence)
        {
            final int jsequence    = sequence;
            final String jtext     = utf8BytesToString(textData);
            final String jhint     = utf8BytesToString(hintData);
            final int jmaxChars    = maxChars;
            final boolean jselAll  = selectAll;
            final int jmodifiers   = modifiers;

            getRenderView().post(() -> {
                setTextInputSequence( jsequence );
                // The field is emptied before the new length filter is set. The later setText then
                // passes through that filter, so with maxChars 5 an initial "abcdefg" shows as
                // "abcde".
                getTextInputView().setText("");
                getTextInputView().setSelection(0,0);

                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(jmaxChars);
                getTextInputView().setFilters(FilterArray);

                int flags = (jmodifiers & 0x8) != 0 ? 0 : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                if ((jmodifiers & 0x2) != 0)
                {
                    getTextInputView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | flags);
                }
                else if ((jmodifiers & 0x4) != 0)
                {
                    getTextInputView().setInputType(InputType.TYPE_CLASS_NUMBER | flags);
                }
                else if ((jmodifiers & 0x1) != 0)
                {
                    getTextInputView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | flags);
                }
                else
                {
                    getTextInputView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | flags);
                }

                setTextInputKeepOnEnter((jmodifiers & 0x10) != 0);

                getTextInputView().setText(jtext);
                getTextInputView().setHint(jhint);
                getTextInputView().setSelection(getTextInputView().length(), getTextInputView().length());
                // Shown and focused before the selection is set, so the select-all choice below
                // takes effect on the focused field.
                getTextInputLayout().setVisibility(View.VISIBLE);
                getTextInputView().requestFocus();
                getRenderView().requestLayout();

                if ( jselAll )
                {
                    getTextInputView().setSelection(0, getTextInputView().length());
                }
                else
                {
                    getTextInputView().setSelection(getTextInputView().length(), getTextInputView().length());
                }

                // Asks the window to show the soft keyboard for the text field.
                new WindowInsetsControllerCompat(getWindow(), getTextInputView()).show( WindowInsetsCompat.Type.ime() );
            });
        }

        public void cancelTextInput()
        {
            getRenderView().post(() -> cancelTextInputOnUi());
        }

        /**
         * Reaches the activity through the render view's context. cancelTextInput hides the field
         * and reports an empty result for the current sequence.
         */
        private void cancelTextInputOnUi()
        {
            cancelActiveTextInput(((GameActivity)getRenderView().getContext()));
        }

        public void exit()
        {
            getRenderView().post(() -> applyExit());
        }

        private void applyExit()
        {
            ((Activity) getRenderView().getContext()).finish();
        }

        /**
         * Reports free space in the cache directory chosen by install(), not in internal storage.
         */
        public long getFreeDisk()
        {
            return ((GameActivity) m_activity).getAvailableCacheBytes();
        }

        /**
         * Posted so the AsyncTask starts on the UI thread. The Resolver then looks the name up on
         * the thread pool and queues the result to the GL thread.
         */
        public void beginAsyncResolve(String hostname)
        {
            getRenderView().post(() -> resolveHostname(hostname));
        }

        private void resolveHostname(String hostname)
        {
            Resolver resolver = new Resolver(hostname, getRenderView());
            resolver.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * The first frame after a new surface only clears to opaque black. Every later frame runs
         * the native step. m_surfaceCreated is set and cleared on this same GL thread.
         */
        @Override
        public void onDrawFrame(GL10 gl)
        {
            if (!isSurfaceCreated())
            {
                Jni.step();
            }
            else
            {
                setSurfaceCreated(false);
                gl.glClearColor(0, 0, 0, 1);
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);
            }
        }

        /**
         * The engine always gets landscape dimensions. A reported 1080 x 2340 surface is passed as
         * 2340 x 1080.
         */
        @Override
        public void onSurfaceChanged(GL10 glUnused, int width, int height)
        {
            int correctedWidth  = Math.max(width, height);
            int correctedHeight = Math.min(width, height);

            Log.d(ms_packageName, String.format("onSurfaceChanged, w=%d h=%d, corrected w=%d h=%d", width, height, correctedWidth, correctedHeight));

            Jni.init(correctedWidth, correctedHeight,
                    getDpi(), Renderer.this, getStoredDeviceId(), getSystemVersion(),
                    getDeviceModel(), getLanguageCode(), getCountryCode(), getConfigFile(), getConfigPath(), getCachePath());
        }

        /**
         * Logs the bit depths the driver actually gave, which can exceed the minimums asked of the
         * config chooser, then tells native code a surface exists.
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            setSurfaceCreated(true);
            int[] rgbadsValues = new int[6];
            gl.glGetIntegerv(GL10.GL_RED_BITS, rgbadsValues, 0);
            gl.glGetIntegerv(GL10.GL_GREEN_BITS, rgbadsValues, 1);
            gl.glGetIntegerv(GL10.GL_BLUE_BITS, rgbadsValues, 2);
            gl.glGetIntegerv(GL10.GL_ALPHA_BITS, rgbadsValues, 3);
            gl.glGetIntegerv(GL10.GL_DEPTH_BITS, rgbadsValues, 4);
            gl.glGetIntegerv(GL10.GL_STENCIL_BITS, rgbadsValues, 5);

            String glName = gl.glGetString(GL10.GL_RENDERER);
            String glVen = gl.glGetString(GL10.GL_VENDOR);

            Log.d(ms_packageName, String.format("gl: renderer:%s vendor:%s r:%d g:%d b:%d a:%d d:%d s:%d", glName, glVen, rgbadsValues[0], rgbadsValues[1], rgbadsValues[2], rgbadsValues[3], rgbadsValues[4], rgbadsValues[5]));
            Jni.onGlSurfaceCreated();
        }
    }

    /**
     * Null until onCreate looks the view up. Renderer methods that post through it rely on
     * onCreate having run.
     */
    public GLSurfaceView getRenderView()
    {
        return m_renderView;
    }

    private LocalNotificationManager getLocalNotificationManager()
    {
        return m_localNotificationManager;
    }

    /**
     * Order matters here. Native onCreate runs first. install() fills the fields that parseSource
     * reads next and that Jni.init reads later. The EGL settings must precede setRenderer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Jni.onCreate();

        //
        // value is a sample rate in Hz
        //
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int defaultSampleRate = 44100;
            try {
                String val = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                if (val != null)
                    defaultSampleRate = Integer.parseInt(val);
            } catch (Throwable ignored) {
            }

            //
            // value is a buffer size in frames
            //
            int defaultAudioBufferSize = 256;
            try {
                String val = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
                if (val != null)
                    defaultAudioBufferSize = Integer.parseInt(val);
            } catch (Throwable ignored) {
            }

            Jni.setDefaultAudioParams(defaultSampleRate, defaultAudioBufferSize);
        }

        // The helper call is chosen by API level: one for API 30 and later, another for API 28 and
        // 29. Below 28 nothing is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            CutoutModeHelper.setShortEdgesCutoutMode(this.getWindow().getAttributes());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CutoutModeHelper.setNeverCutoutMode(this.getWindow().getAttributes());
        }

        // The layout and view ids are looked up by name through getResource; a missing name yields
        // 0.
        setContentView(getResource("layout", "main"));
        setupFullscreenMode();
        install();

        m_renderView    = findViewById(getResource("id", "render"));
        m_textInputView = findViewById(getResource("id", "text_input"));
        m_textInputLayout = findViewById(getResource("id", "text_input_layout"));

        // GLSurfaceView throws if the context version, factory or config chooser is set after
        // setRenderer, so these come first. Preserving the context on pause lets GL resources
        // survive a pause where the driver allows it.
        m_renderView.setPreserveEGLContextOnPause(true);
        m_renderView.setEGLContextClientVersion(2);
        m_renderView.setEGLContextFactory(new EglContextFactory());
        m_renderView.setEGLConfigChooser(new EglConfigChooser());
        // Reads m_configFile, which install() filled just above. The default "sts" applies when no
        // source line exists.
        m_sourceName = parseSource(m_configFile);
        Log.i(ms_packageName, "source=" + m_sourceName);

        m_renderView.setRenderer( new Renderer(this) );
        m_renderView.setOnTouchListener( new TouchListener() );
        m_renderView.setFocusable(true);
        m_renderView.setFocusableInTouchMode(true);
        m_renderView.setOnKeyListener( new RenderViewKeyListener() );
        m_renderView.requestFocus();

        // One specific model string gets the Go editor action; every other device gets Done.
        if ( m_deviceModel.equals("Kindle Fire"))
        {
            m_textInputView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_GO);
        }
        else
        {
            m_textInputView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        }

        m_textInputView.setFocusable(true);
        m_textInputView.setFocusableInTouchMode(true);
        // The window is not resized for the keyboard; the text-input layout is placed by the
        // insets listener below instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null)
        {
            View decorView = getWindow().getDecorView();
            // Keeps the text-input layout's margins equal to the navigation bar and cutout insets,
            // ignoring whether those bars are visible, so the field stays clear of them while the
            // bars are hidden. Margins are set only when they change, which avoids a relayout on
            // every insets pass.
            ViewCompat.setOnApplyWindowInsetsListener(
                decorView,
                (v, insets) ->
                {
                    androidx.core.graphics.Insets textInputInsets = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.displayCutout());
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) m_textInputLayout.getLayoutParams();

                    if (textInputInsets.left != lp.leftMargin || textInputInsets.top != lp.topMargin || textInputInsets.right != lp.rightMargin || textInputInsets.bottom != lp.bottomMargin)
                    {
                        lp.setMargins(textInputInsets.left, textInputInsets.top, textInputInsets.right, textInputInsets.bottom);
                        m_textInputLayout.setLayoutParams(lp);
                    }

                    return insets;
                });
        }

        // One listener of each kind is created here and shared by every dialog the Renderer shows.
        m_alertDialogListener = new AlertDialogListener();
        m_confirmDialogListener = new ConfirmDialogListener();

        // The on-screen Enter button and the keyboard's editor action both end in
        // handleTextInputEnter.
        findViewById(getResource("id", "text_input_enter")).setOnClickListener(view -> handleTextInputEnter());

        m_textInputView.setOnEditorActionListener((view1, actionId, keyEvent) ->
        {
            handleTextInputEnter();
            return true;
        });

        // Back while the field has focus cancels input on key-up. The down event is consumed too,
        // so the default back handling does not run.
        m_textInputView.setOnKeyListener((view, keyCode, keyEvent) ->
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                    {
                        cancelTextInput();
                    }
                    return true;

                default:
                    return false;
            }
        });

        // After every edit, attaches the same zero-length white span at position 0 with inclusive
        // bounds. setSpan on a span that is already attached moves it rather than adding a second
        // one.
        m_textInputView.addTextChangedListener(new TextWatcher()
        {
            final ForegroundColorSpan m_span = new ForegroundColorSpan(0xFFFFFFFF);

            @Override
            public void afterTextChanged(Editable s)
            {
                getTextInputView().getText().setSpan(m_span, 0, 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            @Override
            public void beforeTextChanged(CharSequence c, int i, int j, int k) {}

            @Override
            public void onTextChanged(CharSequence c, int i, int j, int k) {}
        });

        // The text field starts hidden until native code calls beginTextInput.
        getTextInputLayout().setVisibility(View.GONE);
        setTextInputKeepOnEnter(false);

        if ( m_sourceName.equals("googleplay"))
            GoogleplayPurchaseService.onCreate(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        m_pluggedIn         = false;
        m_batteryLevel      = 1.0f;

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // right away. The level is level/scale: 57 of 100 gives 0.57, and missing extras default
        // to 100/100, which gives 1.0.
        m_batteryLevelReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive( Context aContext, Intent intent )
            {
                m_pluggedIn     = intent.getIntExtra( BatteryManager.EXTRA_PLUGGED, 0 ) != 0;
                float level     = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                float scale     = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                m_batteryLevel  = level/scale;
            }
        };
        IntentFilter filter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED );
        registerReceiver(m_batteryLevelReceiver, filter);

        // Not exported, so only broadcasts from inside the app reach it. The filter uses whatever
        // ms_updateAction holds when onCreate runs.
        m_pushNotificationDeviceTokenReceiver = new PushNotificationDeviceTokenReceiver(this);
        IntentFilter tokenFilter = new IntentFilter(PushNotificationDeviceTokenReceiver.ms_updateAction);
        ContextCompat.registerReceiver(this, m_pushNotificationDeviceTokenReceiver, tokenFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Undoes what onCreate registered: pending handler messages, both receivers and the purchase
     * service.
     */
    @Override
    public void onDestroy()
    {
        m_hideSystemUiHandler.removeCallbacksAndMessages(null);
        GameActivity.this.unregisterReceiver(m_batteryLevelReceiver);
        GameActivity.this.unregisterReceiver(m_pushNotificationDeviceTokenReceiver);
        GoogleplayPurchaseService.onDestroy();
        super.onDestroy();
    }

    /**
     * Clears the field and, through cancelTextInput, reports an empty result for any open text
     * input, so native code is not left waiting across the pause. The GL view pauses after the
     * activity does, and native onPause is queued last.
     */
    @Override
    public void onPause()
    {
        m_hideSystemUiHandler.removeCallbacksAndMessages(null);
        m_textInputView.setText("");
        ms_applicationInForeground = false;
        cancelTextInput();
        try
        {
            super.onPause();
        }
        catch (NullPointerException npe)
        {
            // Rethrows as the subclass below, whose message is the original exception's toString.
            throw new ActivitySuperNullPointerException(npe);
        }

        m_renderView.onPause();
        m_renderView.queueEvent(Jni::onPause);
    }

    public static class ActivitySuperNullPointerException extends NullPointerException
    {
        public ActivitySuperNullPointerException(NullPointerException e)
        {
            super(e.toString());
        }
    }

    /**
     * Resumes the activity, then the GL view, purchases, fullscreen mode and native code, in that
     * order. A pending auth redirect is handled last.
     */
    @Override
    public void onResume()
    {
        m_textInputView.setText("");
        ms_applicationInForeground = true;
        try
        {
            super.onResume();
        }
        catch (NullPointerException npe)
        {
            throw new ActivitySuperNullPointerException(npe);
        }

        m_renderView.onResume();

        if ( m_sourceName.equals("googleplay"))
            GoogleplayPurchaseService.onResume();

        setupFullscreenMode();
        m_renderView.queueEvent(Jni::onResume);

        // An auth redirect that arrived as the current intent is handled here. onNewIntent handles
        // one that arrives while the activity is running. Either way the redirect is handled once.
        Intent intent = getIntent();
        if (intent != null)
        {
            handleGoogleAuthIntent(intent);
        }
    }

    /**
     * Creates the notification manager when onStop has dropped it and reloads its state. Then
     * sends a clear broadcast, limited to this package, to NotificationReceiver.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        ms_applicationInForeground = true;

        if (getLocalNotificationManager() == null)
        {
            m_localNotificationManager = new LocalNotificationManager();
        }
        getLocalNotificationManager().load(getApplicationContext());

        Intent clearIntent = new Intent(GameActivity.this, NotificationReceiver.ms_notificationReceiverClass);
        clearIntent.setPackage(ms_packageName);
        clearIntent.setAction(NotificationReceiver.ms_clearAction);
        sendBroadcast(clearIntent);
    }

    /**
     * Saves notification state and drops the manager, so the Renderer's notification methods do
     * nothing until the next onStart.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        ms_applicationInForeground = false;

        getLocalNotificationManager().save(getApplicationContext());
        m_localNotificationManager = null;
    }

    /**
     * Focus changes reach native code on the GL thread, queued before the framework handles the
     * change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        m_renderView.queueEvent(() -> GameActivity.notifyWindowFocus(hasFocus));
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Free bytes = available blocks × block size of the cache path. Any failure, such as a null
     * path or an unreadable directory, returns a fixed 100,000,000 instead.
     */
    public long getAvailableCacheBytes()
    {
        try
        {
            StatFs cacheStat = new StatFs(m_cachePath);
            return cacheStat.getAvailableBlocksLong() * cacheStat.getBlockSizeLong();
        }
        catch(Throwable throwable)
        {
        }
        return 100000000;
    }

    /**
     * Turns keep-on-enter off, hides the keyboard and the field, returns focus to the render view
     * so game keys work again, and restores fullscreen.
     */
    private void hideTextField()
    {
        setTextInputKeepOnEnter(false);
        new WindowInsetsControllerCompat(getWindow(), m_textInputView).hide( WindowInsetsCompat.Type.ime() );
        getTextInputLayout().setVisibility(View.GONE);
        getRenderView().requestFocus();
        setupFullscreenMode();
    }

    /**
     * With keep-on-enter set and non-empty text, the field is cleared and stays open for the next
     * entry. Otherwise it closes. The text is sent either way, so typing "hi" with keep-on-enter
     * set sends "hi" and leaves an empty open field.
     */
    private void handleTextInputEnter()
    {
        String textValue = getTextInputView().getText().toString();
        if (m_textInputKeepOnEnter && !textValue.isEmpty())
        {
            getTextInputView().setText("");
            getTextInputView().setSelection(0,0);
        }
        else
        {
            hideTextField();
        }
        Jni.completeTextInput(m_textInputSequence, utf8StringToBytes(textValue));
    }

    /**
     * Sends an empty byte array with the current sequence, the same result as submitting an empty
     * field.
     */
    private void cancelTextInput()
    {
        hideTextField();
        Jni.completeTextInput(m_textInputSequence, new byte[0]);
    }

    private void handleGoogleAuthIntent(Intent intent)
    {
        Uri uri = intent.getData();
        if (uri != null)
        {
            // Expects "<redirect uri>#key=value&...". For example,
            // "#access_token=abc&token_type=Bearer&state=<state>" after the redirect URI yields
            // "abc" when <state> is the one the last login sent. Only the first access_token is
            // used, and the split limit of 2 keeps any '=' inside the value.
            String[] uriSegments = uri.toString().split("#");
            // The part before '#' must equal the configured redirect URI exactly. Any other
            // intent, such as a notification launch, is left unchanged.
            if (uriSegments.length > 0 && uriSegments[0].equals(ms_googleAuthRedirectUri))
            {
                // Consumed, so a later resume does not read the same redirect again.
                intent.setData(null);
                String state = getPreferences(MODE_PRIVATE).getString("gauthState", null);
                // The state must appear as a whole "state=<value>" segment. Without a stored
                // state, or with a different one, the redirect is consumed but no token is used.
                if (uriSegments.length > 1 && state != null && Arrays.asList(uriSegments[1].split("&")).contains("state=" + state))
                {
                    String[] segments = uriSegments[1].split("&");
                    for (String segment : segments)
                    {
                        String[] splitSegment = segment.split("=", 2);
                        if (splitSegment.length == 2 && splitSegment[0].equals("access_token"))
                        {
                            // Sets the flag googleAuthIsLoggedIn reads, so later logins skip the
                            // forced consent prompt. The state is used up.
                            getPreferences(MODE_PRIVATE).edit().putBoolean("gauth", true).remove("gauthState").apply();
                            String accessToken = splitSegment[1];
                            m_renderView.queueEvent(() -> notifyGoogleAuthToken(accessToken));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Loops until EGL reports success, so each queued error is logged once and the error state
     * ends up cleared.
     */
    private static void checkEglError(String prompt, EGL10 egl)
    {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS)
        {
            Log.e(ms_packageName, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    private boolean isSurfaceCreated() {
        return m_surfaceCreated;
    }

    private static AlertDialogListener getAlertDialogListener(GameActivity activity) {
        return activity.m_alertDialogListener;
    }

    private static ConfirmDialogListener getConfirmDialogListener(GameActivity activity) {
        return activity.m_confirmDialogListener;
    }

    private EditText getTextInputView() {
        return m_textInputView;
    }

    private LinearLayout getTextInputLayout() {
        return m_textInputLayout;
    }

    private void setTextInputSequence(int sequence) {
        m_textInputSequence = sequence;
    }

    private void setTextInputKeepOnEnter(boolean keepOnEnter) {
        m_textInputKeepOnEnter = keepOnEnter;
    }

    private void setSurfaceCreated(boolean surfaceCreated) {
        m_surfaceCreated = surfaceCreated;
    }

    private String getSourceName() {
        return m_sourceName;
    }

    private String getStoredDeviceId() {
        return m_deviceId;
    }

    private String getSystemVersion() {
        return m_systemVersion;
    }

    private String getDeviceModel() {
        return m_deviceModel;
    }

    private String getLanguageCode() {
        return m_languageCode;
    }

    private String getCountryCode() {
        return m_countryCode;
    }

    private String getConfigFile() {
        return m_configFile;
    }

    private String getConfigPath() {
        return m_configPath;
    }

    private String getCachePath() {
        return m_cachePath;
    }

    /**
     * Static bridge used by Renderer.cancelTextInputOnUi to reach the private instance method.
     */
    private static void cancelActiveTextInput(GameActivity gameActivity) {
        gameActivity.cancelTextInput();
    }

    /**
     * Maps OK to true and Cancel to false. Any other button value sends nothing.
     */
    public static class ConfirmDialogListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            if (i == DialogInterface.BUTTON_POSITIVE)
                Jni.completeSystemConfirmMessage(true);
            else if (i == DialogInterface.BUTTON_NEGATIVE)
                Jni.completeSystemConfirmMessage(false);
        }
    }

    /**
     * Stores the intent first, so getIntent in the following onResume returns it.
     * handleGoogleAuthIntent clears an auth redirect's data, so that onResume does not handle it a
     * second time.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        this.setIntent(intent);

        if ( intent != null )
        {
            handleGoogleAuthIntent(intent);

            Bundle bundle = intent.getExtras();
            if ( bundle != null )
            {
                // A notification launch sends its type to native code directly from the UI thread.
                // A missing key CRC is sent as 0.
                if ( bundle.containsKey("notification_launch_type"))
                {
                    String launchType = bundle.getString("notification_launch_type");
                    long contentKeyCrc = 0;

                    if ( bundle.containsKey("notification_key_crc"))
                    {
                        contentKeyCrc = bundle.getInt("notification_key_crc");
                    }

                    Jni.updateApplicationLaunchedByType(launchType, contentKeyCrc);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); }

    /**
     * Swallows every exception from starting the activity, including ActivityNotFoundException, so
     * the caller sees nothing happen.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case PERMISSION_RESULT_POST_NOTIFICATIONS:

                // An empty result array, which the system returns when the request is interrupted,
                // counts as denied. Other request codes are ignored.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // notification permission granted
                    m_renderView.queueEvent(() -> completeNotificationEnabled());
                } else {
                    // notification permission denied
                    m_renderView.queueEvent(() -> completeNotificationDisabled());
                }
            return;
        }
    }

    /**
     * Any button on an alert reports the same completion.
     */
    public static class AlertDialogListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            Jni.completeSystemAlertMessage();
        }
    }

    /**
     * Uses ANDROID_ID unless it is null, not 16 characters long, or one of the fixed values
     * listed. Otherwise it builds "AGD:" plus the hex of the stored "id" preference when that is
     * non-zero (255 gives "AGD:ff"), or plus a random UUID with its dashes removed.
     */
    private String getNewDeviceId()
    {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        //noinspection SpellCheckingInspection
        if ((deviceId == null) || (deviceId.length() != 16) || deviceId.equals("22a000002aa99adc") || deviceId.equals("3b90c6a7f18e2b85")
                || deviceId.equals("40b961077bac71fd") || deviceId.equals("4b128764f96e6743") || deviceId.equals("575c2ef207c21d5b")
                //noinspection SpellCheckingInspection
                || deviceId.equals("67ef2b122f51423f") || deviceId.equals("9774d56d682e549c") || deviceId.equals("c7983e8558ffc224")
                //noinspection SpellCheckingInspection
                || deviceId.equals("c82b0c4fd0dd3d99") || deviceId.equals("ce714dd396721112") || deviceId.equals("f126921d6d74696f")
                //noinspection SpellCheckingInspection
                || deviceId.equals("f4f8b9f0fe44ad2d"))
        {
            long seed = getPreferences(MODE_PRIVATE).getLong("id", 0);
            return (seed != 0) ? ("AGD:" + Long.toHexString(seed)) : ("AGD:" + UUID.randomUUID().toString().replace("-", ""));
        }

        return deviceId;
    }

    /**
     * The id is generated only on first run and kept under "deviceId", so a random fallback stays
     * the same on later launches.
     */
    private String getOrGenerateDeviceId()
    {
        String id =  getPreferences(MODE_PRIVATE).getString("deviceId", "");
        if ( id.isEmpty())
        {
            id = getNewDeviceId();
            getPreferences(MODE_PRIVATE).edit().putString("deviceId", id).apply();
        }
        return id;
    }

    /**
     * Called from onCreate, onResume and hideTextField, because showing the keyboard or leaving
     * the app can bring the system bars back.
     */
    private void setupFullscreenMode()
    {
        // Hide the system bars; a swipe shows them transiently
        Window window = getWindow();
        if (window != null)
        {
            WindowCompat.setDecorFitsSystemWindows(window, false);

            WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            // 519: system bar inset types
            windowInsetsController.hide(519);
            windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    /**
     * Reads the whole Client.cfg asset into memory. A read error partway through keeps what was
     * read. A missing asset gives "", which parseSource turns into the default source.
     */
    private String loadClientConfig()
    {
        // 'source' hase default value of 'sts'
        try
        {
            InputStream stream = getAssets().open("Client.cfg");
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[1024];

            try
            {
                while ((nRead = stream.read(data)) != -1)
                {
                    buffer.write(data, 0, nRead);
                }
            }
            catch(IOException e)
            {
                Log.w(ms_packageName, "config load fail");
            }
            buffer.close();
            stream.close();

            // Converts the bytes with the platform default charset.
            return buffer.toString();
        }
        catch (IOException unused)
        {
            Log.w(ms_packageName, "config open fail");
            return "";
        }
    }

    /**
     * Expects "key=value" lines with no spaces around '='. The first line whose key is "source"
     * wins, and its value is the text up to the next '=': "source=googleplay" gives "googleplay".
     */
    private static String parseSource(String configFile)
    {
        String source = "sts";
        String[] configSplit = configFile.split("\n");
        for(String configLine : configSplit)
        {
            String[] configLineSplit = configLine.trim().split("=");
            if (configLineSplit[0].equals("source"))
            {
                source = configLineSplit[1];
                break;
            }
        }
        return source;
    }

    /**
     * Fills every field that Jni.init and parseSource read. The cache path equals the files
     * directory unless the app is installed on external storage and an external files directory
     * exists.
     */
    private void install()
    {
        m_configFile = loadClientConfig();

        Locale defaultLocale = getDefaultLocale(getResources().getConfiguration());
        m_languageCode = defaultLocale.getLanguage();
        m_countryCode = defaultLocale.getCountry();
        m_systemVersion = Build.VERSION.RELEASE;
        m_deviceModel = Build.MODEL;
        m_deviceId = getOrGenerateDeviceId();

        m_configPath = this.getFilesDir().getAbsolutePath();
        m_cachePath = m_configPath;

        if (isOnExternalStorage())
        {
            File externalFilesDir = getExternalFilesDir(null);
            if (externalFilesDir != null)
                m_cachePath = externalFilesDir.getAbsolutePath();
        }

    }

    /**
     * Both paths check FLAG_EXTERNAL_STORAGE on this package; any lookup failure counts as
     * internal storage.
     */
    private boolean isOnExternalStorage() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? isOnExternalStorageApi33() : isOnExternalStorageApi8();
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private boolean isOnExternalStorageApi33() {
        // check if the app is installed on external storage
        try {
            ApplicationInfo appInfo = getPackageManager().getPackageInfo(ms_packageName, PackageFlags.defaultPackageInfoFlags()).applicationInfo;
            return (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0);
        } catch (Exception ignored) {
        }
        return false;
    }

    private boolean isOnExternalStorageApi8() {
        // check if the app is installed on external storage
        try {
            ApplicationInfo appInfo = getPackageManager().getPackageInfo(ms_packageName, 0).applicationInfo;
            return (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0);
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * API 24 and later take the first locale from the configuration's list through LocaleHelper;
     * older versions use the single deprecated locale field.
     */
    private static Locale getDefaultLocale(Configuration configuration) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? getDefaultLocaleApi24(configuration) : getDefaultLocaleApi1(configuration);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static Locale getDefaultLocaleApi24(Configuration configuration) {
        return LocaleHelper.firstLocale(configuration.getLocales());
    }

    @SuppressWarnings("deprecation")
    private static Locale getDefaultLocaleApi1(Configuration configuration) {
        return configuration.locale;
    }

    /**
     * Malformed UTF-8 sequences become replacement characters instead of raising an error.
     */
    private static String utf8BytesToString(byte[] utfData)
    {
        return new String(utfData, StandardCharsets.UTF_8);
    }

    private static byte[] utf8StringToBytes(String data)
    {
        return data.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Resolves a resource id by reflection on the class "<ms_packageName>.R$<type>", so
     * ms_packageName must match the package of the app's generated R class. Any failure logs a
     * warning and returns 0.
     */
    public static int getResource(String type, String name)

    {
        try
        {
            Class resClass = Class.forName(ms_packageName + ".R$" + type);
            Object fieldValue = resClass.getField(name).get(null);
            if (fieldValue != null)
            {
                return (int) fieldValue;
            }
            return 0;
        }
        catch (Exception unused)
        {
            Log.w(ms_packageName, "did not find resource: " + type + "." + name);
            return 0;
        }
    }

    private static void notifyWindowFocus(boolean isFocused)
    {
        Jni.onFocusChanged(isFocused);
    }

    private static void completeNotificationEnabled()
    {
        Jni.completeNotificationEnable(true);
    }

    private static void completeNotificationDisabled()
    {
        Jni.completeNotificationEnable(false);
    }

    /**
     * Sets the token first, with onlyExisting false, and then signals the login; native code sees
     * them in that order on the GL thread.
     */
    private static void notifyGoogleAuthToken(String accessToken)
    {
        Jni.onGoogleAuthSetToken(accessToken, false);
        Jni.onGoogleAuthLogin();
    }

    /**
     * Resolves a host name on the AsyncTask thread pool. It keeps only a weak reference to the
     * render view, so a finished lookup is dropped when the view is gone.
     */
    public static class Resolver extends AsyncTask<Void, Void, InetAddress[]>
    {
        private final String m_hostname;
        private final WeakReference<GLSurfaceView> m_renderView;

        public Resolver(String hostname, GLSurfaceView pRenderView)
        {
            m_hostname = hostname;
            m_renderView = new WeakReference<>(pRenderView);
        }

        @Override
        public InetAddress[] doInBackground(Void... info)
        {
            InetAddress[] result;
            try
            {
                result = InetAddress.getAllByName(m_hostname);
            }
            catch (UnknownHostException e)
            {
                // An unknown host gives an empty array instead of an exception, so native code
                // still gets a completion.
                result = new InetAddress[0];
            }
            return result;
        }

        @Override
        public void onPostExecute(InetAddress[] result)
        {
            GLSurfaceView pRenderView = m_renderView.get();
            if (pRenderView != null)
            {
                pRenderView.queueEvent(() -> completeResolve(result));
            }
        }

        /**
         * Passes back the original host name, so native code can match the answer to its request.
         */
        private void completeResolve(InetAddress[] hostnames)
        {
            Jni.completeAsyncResolve(m_hostname, hostnames);
        }
    }

    /**
     * Forwards a push token broadcast inside the app to native code on the GL thread. A broadcast
     * without the "token" extra forwards null.
     */
    public static class PushNotificationDeviceTokenReceiver extends BroadcastReceiver
    {
        /**
         * Must be assigned before onCreate registers this receiver, because the intent filter is
         * built from it.
         */
        public static String ms_updateAction;

        public static final String ms_tokenKey = "token";

        private final WeakReference<GameActivity> m_activity;

        public PushNotificationDeviceTokenReceiver(GameActivity activity)
        {
            m_activity = new WeakReference<>(activity);
        }

        private static void updateDeviceToken(String token) {
            Jni.updatePushNotificationDeviceToken(token);
        }

        @Override
        public void onReceive(Context content, Intent intent)
        {
            GameActivity activity = m_activity.get();
            if ( activity != null )
            {
                String token = intent.getStringExtra(ms_tokenKey);
                activity.getRenderView().queueEvent(() -> updateDeviceToken(token));
            }
        }
    }

    /**
     * Fetches the Firebase installation id on the thread pool and forwards a non-empty result
     * through the UI thread to the GL thread. It also hands a job to Firebase Messaging's
     * executor. An IllegalStateException, such as Firebase not being initialised, ends the task
     * silently.
     */
    public static class PushTokenRequestTask extends AsyncTask<Void, Void, Void>
    {
        private final WeakReference<GameActivity> m_activity;

        public PushTokenRequestTask(GameActivity activity)
        {
            m_activity = new WeakReference<>(activity);
        }

        @Override
        public Void doInBackground(Void... params)
        {
            try
            {
                FirebaseApp app = FirebaseApp.getInstance();
                app.checkNotDeleted();
                ((FirebaseInstallations) app.components.get(FirebaseInstallationsApi.class)).getId().addOnCompleteListener(task ->  {

                    if( task.isSuccessful() )
                    {
                        String token = task.getResult();
                        if ( token != null  && !token.isEmpty() )
                        {
                            Activity activity = m_activity.get();
                            if ( activity != null )
                            {
                                activity.runOnUiThread(() -> onToken(token));
                            }
                        }
                    }

                });

                FirebaseMessaging messaging;
                synchronized (FirebaseMessaging.class)
                {
                    messaging = FirebaseMessaging.getInstance(FirebaseApp.getInstance());
                }
                if (!messaging.installationId.isEnabled())
                {
                    Tasks.forException(new IllegalStateException("API disabled. Please enable it by adding {@code <meta-data android:name=\"firebase_messaging_installation_id_enabled\" android:value=\"true\" />} to your app's manifest."));
                }
                else
                {
                    TaskCompletionSource<String> completionSource = new TaskCompletionSource<>();
                    messaging.jobExecutor.execute(new MessagingJob(6, messaging, completionSource));
                }
            }
            catch (java.lang.IllegalStateException e)
            {

            }

            return null;
        }

        /**
         * Runs on the UI thread. It is skipped if the activity has since been collected.
         */
        private void onToken(String token)
        {
            GameActivity activity = m_activity.get();
            if (activity != null)
            {
                activity.getRenderView().queueEvent(() -> updateDeviceToken(token));
            }
        }

        private static void updateDeviceToken(String token) {
            Jni.updatePushNotificationDeviceToken(token);
        }
    }

    /**
     * Holds "unknown" until onCreate replaces it with the parsed source, so purchase calls made
     * before then do nothing.
     */
    private String m_sourceName = "unknown";
    private String m_deviceId;
    private String m_systemVersion;
    private String m_deviceModel;
    private String m_languageCode;
    private String m_countryCode;
    private String m_configFile;
    private String m_configPath;
    private String m_cachePath;
    /**
     * Request code that matches the permission request to its result in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_RESULT_POST_NOTIFICATIONS = 42424242;

    /**
     * Public static settings read by nested types and by URL building. ms_packageName also drives
     * resource lookup, logging tags and package queries.
     */
    public static String ms_applicationName = "unset";
    public static String ms_packageName = "sts.game";
    public static String ms_googleAuthClientId = "unset";
    public static String ms_googleAuthRedirectUri = "unset";
    /**
     * Set true in onStart and onResume, false in onPause and onStop.
     */
    public static boolean ms_applicationInForeground;

    private GLSurfaceView m_renderView;
    private float m_batteryLevel;
    private boolean m_pluggedIn;
    private BroadcastReceiver m_batteryLevelReceiver;
    /**
     * Set by onSurfaceCreated and cleared by the next onDrawFrame, both on the GL thread.
     */
    private boolean m_surfaceCreated = false;
    private LocalNotificationManager m_localNotificationManager;
    private PushNotificationDeviceTokenReceiver m_pushNotificationDeviceTokenReceiver;

    private LinearLayout m_textInputLayout;
    private EditText m_textInputView;
    private ConfirmDialogListener m_confirmDialogListener;
    private AlertDialogListener m_alertDialogListener;
    /**
     * The sequence from the latest beginTextInput, echoed back in every completeTextInput.
     */
    private int m_textInputSequence;
    private boolean m_textInputKeepOnEnter = false;

    /**
     * Runs on the main looper. The lifecycle methods clear its queue in onPause and onDestroy.
     */
    private final Handler m_hideSystemUiHandler = new Handler(Looper.getMainLooper());

}
