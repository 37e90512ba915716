/*
 * Drives the app activity under Robolectric through its renderer, views, dialogs and intents, and
 * checks the engine calls that ShadowJni records. Before each test, launch resets the record and
 * builds a fresh activity. Some tests call launch again to stand for a later start that keeps the
 * same stored preferences. Work posted to the main looper runs when that looper is idled before
 * asserting. ShadowJni.await or GameHost.drain waits for calls sent from other threads. subList(3,
 * ...) skips the three lifecycle calls a launch records first.
 */
package sts.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.BatteryManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import stubs.ShadowJni;
import stubs.StubEGL10;
import stubs.StubGL10;
import sts.al.ArcaneLegends;
import sts.al.R;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	/**
	 * Set anew by launch before each test; the renderer is read from the render view, so it
	 * belongs to the current activity.
	 */
	private ActivityController<ArcaneLegends> m_controller;
	private ArcaneLegends m_activity;
	private GameActivity.Renderer m_renderer;

	@Before
	public void launch()
	{
		m_controller = GameHost.launch();
		m_activity = m_controller.get();
		m_renderer = GameHost.renderer(m_activity);
	}

	/**
	 * Renderer text parameters are byte arrays; this encodes test strings as UTF-8 so non-ASCII
	 * text such as é round-trips.
	 */
	private static byte[] utf8(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The init call carries the device id as its fourth argument; its first two are the surface
	 * height and width, as the first test checks.
	 */
	private static String deviceIdOf(ShadowJni.Call init)
	{
		return (String) init.args[3];
	}

	@Test
	public void launchSendsLifecycleAndSurfaceAndKeepsTheDeviceId() throws Exception
	{
		GL10 gl = StubGL10.create();
		m_renderer.onSurfaceCreated(gl, null);
		m_renderer.onSurfaceChanged(gl, 1080, 2340);
		m_renderer.onDrawFrame(gl);
		// The first frame only clears the screen and sends no step; the later count shows that the
		// second frame sends exactly one.
		assertTrue(ShadowJni.calls("step").isEmpty());
		assertTrue(StubGL10.ms_calls.contains("glClear"));
		m_renderer.onDrawFrame(gl);
		GameHost.drain(m_activity);

		// Collected after drain, so calls the GL thread sent are included.
		List<String> names = ShadowJni.calls().stream().map(call -> call.name).toList();
		// A launch records onCreate, setDefaultAudioParams and onResume first, in this order.
		assertEquals(List.of("onCreate", "setDefaultAudioParams", "onResume"), names.subList(0, 3));
		assertEquals(1, ShadowJni.calls("step").size());
		// init may come from the GL thread, so the test waits for it; onSurfaceChanged(1080, 2340)
		// gives height 2340 as argument 0 and width 1080 as argument 1.
		ShadowJni.Call init = ShadowJni.await("init");
		assertEquals(2340, init.args[0]);
		assertEquals(1080, init.args[1]);
		String deviceId = deviceIdOf(init);
		// A generated id is AGD: followed by 32 lowercase hex digits, 36 characters in all.
		assertTrue(deviceId, deviceId.matches("AGD:[0-9a-f]{32}"));

		// A later launch keeps the stored id, whatever ANDROID_ID says now.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// launch does not clear preferences, so this second activity finds the id stored by the
		// first.
		launch();
		// A size change alone, without onSurfaceCreated, is enough to send init again.
		m_renderer.onSurfaceChanged(gl, 2340, 1080);
		assertEquals(deviceId, deviceIdOf(ShadowJni.await("init")));
	}

	@Test
	public void newDeviceIdTakesAGoodAndroidIdAndRejectsTheListedOnes()
	{
		// Three ANDROID_ID values: a well-formed 16-digit one, a second of the same form that the
		// test expects to be rejected, and a 15-digit one.
		for (String androidId : new String[] { "0123456789abcdef", "9774d56d682e549c", "0123456789abcde" })
		{
			Settings.Secure.putString(m_activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
			// Clearing the stored preferences forces a new id to be derived instead of the earlier
			// one being reused.
			m_activity.getPreferences(0).edit().clear().commit();
			launch();
			m_renderer.onSurfaceChanged(StubGL10.create(), 10, 20);
			// launch reset the record, so the first init is this launch's.
			String deviceId = deviceIdOf(ShadowJni.calls("init").get(0));
			// Only the first value is taken verbatim; the other two must fall back to a generated
			// AGD id.
			assertTrue(deviceId, androidId.equals("0123456789abcdef") ? deviceId.equals(androidId) : deviceId.matches("AGD:[0-9a-f]{32}"));
		}
	}

	/**
	 * Builds a MotionEvent from x,y pairs and gives the pointers ids 5, 6 and so on, so pointer id
	 * and pointer index differ; touch(ACTION_DOWN, 1, 2) is one pointer, id 5, at (1, 2).
	 */
	private static MotionEvent touch(int action, float... xy)
	{
		// An odd trailing coordinate is dropped by the integer division.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; ++i)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = 5 + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineWithPointerIds()
	{
		View view = m_activity.getRenderView();
		// Pointer index 1 shifted into the action field, so POINTER_DOWN and POINTER_UP refer to
		// the second pointer, id 6.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 2));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 1, 2, 3, 4));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 2, 3, 4));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 1, 2, 3, 4));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 2));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 1, 2));

		// A MOVE yields one touchMove per pointer. POINTER_UP ends only the indexed pointer, with
		// false as the last argument. The final UP ends pointer 5 with true, and CANCEL becomes
		// touchCancel.
		assertEquals("[touchBegin(1.0, 2.0, 5), touchBegin(3.0, 4.0, 6), touchMove(1.0, 2.0, 5), touchMove(3.0, 4.0, 6), "
				+ "touchEnd(3.0, 4.0, 6, false), touchEnd(1.0, 2.0, 5, true), touchCancel(1.0, 2.0, 5)]",
				ShadowJni.calls().subList(3, ShadowJni.calls().size()).toString());
	}

	@Test
	public void keysOnTheRenderViewReachTheEngine()
	{
		View view = m_activity.getRenderView();
		// Dropping the launch calls lets the whole record be compared.
		ShadowJni.reset();
		assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
		assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP)));
		// A BACK down with ALT held, then a plain BACK down, then a MENU down with repeat count 1.
		assertTrue(view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, KeyEvent.META_ALT_ON)));
		assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1)));
		// A letter key is not consumed by the render view.
		assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

		// Five events are consumed but only four calls arrive, so one consumed key never reaches
		// the engine; the engine's codes differ from Android key codes.
		assertEquals("[onKeyDown(152), onKeyUp(152), onKeyDown(144), onKeyDown(0)]", ShadowJni.calls().toString());
	}

	@Test
	public void tiltReachesTheEngineNegatedAtRotation90()
	{
		SensorManager sensorManager = (SensorManager) m_activity.getSystemService(SensorManager.class);
		ShadowSensorManager shadowSensorManager = shadowOf(sensorManager);
		Sensor rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		// The sensor must exist before motionInstall registers for it; a second install below
		// picks up the new display rotation.
		shadowSensorManager.addSensor(rotationVector);
		m_renderer.motionInstall();
		try
		{
			// Tilted forward by 0.5 rad facing one way, then sideways by 0.5 rad facing the other.
			float half = (float) Math.sin(0.25), otherHalf = (float) Math.cos(0.25);
			// Expected as roll 0 and pitch 0.5 in the first setMotion call.
			shadowSensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotationVector, new float[] { half, 0, 0 }).build());
			// Expected as roll 0.5 and pitch 0.
			shadowSensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotationVector, new float[] { -half, 0, otherHalf }).build());
			// An arbitrary orientation, sent once at the default rotation and once at ROTATION_90.
			SensorEvent event = SensorEventBuilder.newBuilder(rotationVector, new float[] { 0.1f, 0.2f, 0.3f }).build();
			shadowSensorManager.sendSensorEventToListeners(event);
			ShadowDisplay.getDefaultDisplay();
			shadowOf(m_activity.getDisplay()).setRotation(Surface.ROTATION_90);
			// Installing again reads the new rotation, so the same event gives different values.
			m_renderer.motionInstall();
			shadowSensorManager.sendSensorEventToListeners(event);
		}
		finally
		{
			// In finally, so Sensors.remove runs even when a send throws.
			Sensors.remove();
		}

		List<ShadowJni.Call> motions = ShadowJni.calls("setMotion");
		assertEquals(4, motions.size());
		// Arguments are roll then pitch, matched within 0.001.
		assertEquals(0, (Float) motions.get(0).args[0], 1e-3);
		assertEquals(0.5, (Float) motions.get(0).args[1], 1e-3);
		assertEquals(0.5, (Float) motions.get(1).args[0], 1e-3);
		assertEquals(0, (Float) motions.get(1).args[1], 1e-3);
		float roll = (Float) motions.get(2).args[0];
		float pitch = (Float) motions.get(2).args[1];
		// Both nonzero, so the negation check below cannot pass trivially.
		assertTrue(roll != 0 && pitch != 0);
		// At ROTATION_90 the same event yields both values negated.
		assertArrayEquals(new Object[] { -roll, -pitch }, motions.get(3).args);
	}

	private EditText textInput()
	{
		return m_activity.findViewById(R.id.text_input);
	}

	private View textInputLayout()
	{
		return m_activity.findViewById(R.id.text_input_layout);
	}

	/**
	 * Opens the text field with hint "hint", a 12-character limit and no select-all, then idles
	 * the main looper, where the field is shown.
	 */
	private void beginTextInput(int modifiers, String text, int sequence)
	{
		m_renderer.beginTextInput(modifiers, utf8(text), utf8("hint"), 12, false, sequence);
		shadowOf(m_activity.getMainLooper()).idle();
	}

	private String lastTextInput()
	{
		// Reads the newest completeTextInput call as sequence:text, e.g. 1:héllo; it fails if none
		// was sent.
		List<ShadowJni.Call> calls = ShadowJni.calls("completeTextInput");
		ShadowJni.Call last = calls.get(calls.size() - 1);
		return last.args[0] + ":" + new String((byte[]) last.args[1], StandardCharsets.UTF_8);
	}

	@Test
	public void textEntryShowsTheFieldAndSendsTheText()
	{
		int noSuggestions = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		// Each row pairs modifier bits with the input type the field must get: 0x3 email, 0x4
		// number and 0x1 password, all without suggestions, and 0x8 text that capitalises
		// sentences.
		int[][] typeOfModifiers = {
			{ 0x3, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | noSuggestions },
			{ 0x4, InputType.TYPE_CLASS_NUMBER | noSuggestions },
			{ 0x1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | noSuggestions },
			{ 0x8, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES } };
		for (int[] modifiersAndType : typeOfModifiers)
		{
			beginTextInput(modifiersAndType[0], "name", 1);
			// Reopening an open field with new modifiers changes its type each time.
			assertEquals(modifiersAndType[1], textInput().getInputType());
		}
		assertEquals(View.VISIBLE, textInputLayout().getVisibility());
		assertEquals("name", textInput().getText().toString());
		assertEquals("hint", textInput().getHint().toString());
		// The length limit is the first input filter, set from maxChars 12.
		assertEquals(12, ((InputFilter.LengthFilter) textInput().getFilters()[0]).getMax());

		// Non-ASCII text checks the UTF-8 encoding of the completed text.
		textInput().setText("héllo");
		// Done sends the text under the sequence passed to beginTextInput and hides the field.
		textInput().onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("1:héllo", lastTextInput());
		assertEquals(View.GONE, textInputLayout().getVisibility());

		// With the keep-on-enter bit, non-empty text is sent and the field stays open, cleared.
		beginTextInput(0x10, "one", 2);
		m_activity.findViewById(R.id.text_input_enter).performClick();
		assertEquals("2:one", lastTextInput());
		assertEquals(View.VISIBLE, textInputLayout().getVisibility());
		assertEquals("", textInput().getText().toString());
		// With the field empty, enter sends empty text and closes the field even though the
		// keep-on-enter bit is set.
		m_activity.findViewById(R.id.text_input_enter).performClick();
		assertEquals("2:", lastTextInput());
		assertEquals(View.GONE, textInputLayout().getVisibility());

		// A starting text longer than maxChars is cut, and the cursor or selection covers what is held.
		for (boolean selectAll : new boolean[] { false, true })
		{
			// 22 characters against maxChars 8, so only the first 8 are kept.
			m_renderer.beginTextInput(0, utf8("twenty-two characters!"), utf8("hint"), 8, selectAll, 3);
			shadowOf(m_activity.getMainLooper()).idle();
			assertEquals("twenty-t", textInput().getText().toString());
			// Without selectAll the cursor sits at the end, 8..8; with it the selection spans
			// 0..8.
			assertEquals(selectAll ? 0 : 8, textInput().getSelectionStart());
			assertEquals(8, textInput().getSelectionEnd());
			m_activity.findViewById(R.id.text_input_enter).performClick();
			assertEquals("3:twenty-t", lastTextInput());
		}
	}

	@Test
	public void backCancelAndPauseSendNoText()
	{
		// Each way of closing sends empty text under that input's own sequence: 7, 8 and 9.
		beginTextInput(0, "typed", 7);
		textInput().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("7:", lastTextInput());
		assertEquals(View.GONE, textInputLayout().getVisibility());

		beginTextInput(0, "typed", 8);
		m_renderer.cancelTextInput();
		// cancelTextInput acts through the main looper, so the looper must be idled.
		shadowOf(m_activity.getMainLooper()).idle();
		assertEquals("8:", lastTextInput());

		beginTextInput(0, "typed", 9);
		// Pausing alone, with no idle, completes the input.
		m_controller.pause();
		assertEquals("9:", lastTextInput());
	}

	@Test
	public void dialogsReportTheirButtons() throws InterruptedException
	{
		m_renderer.systemAlertMessage(utf8("Title"), utf8("Message"), utf8("OK"));
		shadowOf(m_activity.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Message", shadowOf(alert).getMessage().toString());
		// Tapping the button posts its handling to the main looper, hence the second idle.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(m_activity.getMainLooper()).idle();
		assertEquals(1, ShadowJni.calls("completeSystemAlertMessage").size());

		// A purchase's alert comes from the GL thread, which has no looper.
		Thread glThread = new Thread(new PurchaseTask(m_renderer, "Store", "Not bought", "OK"));
		// join makes sure the task has finished before the looper is idled to show its dialog.
		glThread.start();
		glThread.join();
		shadowOf(m_activity.getMainLooper()).idle();
		assertEquals("Not bought", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Positive reports true and negative false, one confirm dialog each, in this order.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
		{
			m_renderer.systemConfirmMessage(utf8("Title"), utf8("Sure?"), utf8("OK"), utf8("Cancel"));
			shadowOf(m_activity.getMainLooper()).idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(m_activity.getMainLooper()).idle();
		}
		assertEquals("[completeSystemConfirmMessage(true), completeSystemConfirmMessage(false)]",
				ShadowJni.calls("completeSystemConfirmMessage").toString());
	}

	@Test
	public void linksStartActivitiesAndNeverThrow()
	{
		m_renderer.handleUrl("https://example.com/news");
		Intent view = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/news"), view.getData());

		m_renderer.handleShare("https://example.com/share");
		// The started intent wraps the share intent in EXTRA_INTENT, as a chooser does.
		Intent share = shadowOf(m_activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals("text/plain", share.getType());
		assertEquals("https://example.com/share", share.getStringExtra(Intent.EXTRA_TEXT));

		m_renderer.handleEmail("player@example.com", utf8("Subject"), utf8("<b>Bold</b> text"));
		Intent email = shadowOf(m_activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals("text/html", email.getType());
		assertArrayEquals(new String[] { "player@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The HTML body is sent with its markup stripped: <b>Bold</b> text becomes Bold text.
		assertEquals("Bold text", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		String url = "https://example.com/page";
		// With no activity resolving the URL, canHandleUrl is false; registering a browser for
		// that exact intent turns it true.
		assertFalse(m_renderer.canHandleUrl(url));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(m_activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
		assertTrue(m_renderer.canHandleUrl(url));

		// From here, starting an activity that nothing resolves throws in Robolectric, so these
		// three calls pass only if the renderer absorbs that failure.
		shadowOf(m_activity.getApplication()).checkActivities(true);
		m_renderer.handleUrl("nothing://opens");
		m_renderer.handleShare("text");
		m_renderer.handleEmail("a@example.com", utf8("s"), utf8("m"));
	}

	private String nextStartedUrl()
	{
		// The activity is started from posted work, so the looper is idled before the intent is
		// read.
		shadowOf(m_activity.getMainLooper()).idle();
		return shadowOf(m_activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void browserSignInTakesTheTokenFromTheRedirect() throws Exception
	{
		m_renderer.googleAuthLogin();
		String url = nextStartedUrl();
		assertTrue(url, url.contains("&redirect_uri=" + GameActivity.ms_googleAuthRedirectUri + "&client_id=" + GameActivity.ms_googleAuthClientId));
		// The first sign-in forces the approval prompt; a later one, made while signed in, leaves
		// it out.
		assertTrue(url.endsWith("&approval_prompt=force"));
		// Extracts the state parameter that the redirect must echo.
		String state = url.replaceAll(".*&state=([^&]*).*", "$1");

		// The token ab=c contains '=' and must come through whole.
		String redirect = GameActivity.ms_googleAuthRedirectUri + "#token_type=Bearer&access_token=ab=c&state=";
		// Five redirects in a row: wrong host, no token, no state, wrong state, then the genuine
		// one; only the last is accepted.
		m_controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/#access_token=no&state=" + state)));
		m_controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(GameActivity.ms_googleAuthRedirectUri + "#token_type=Bearer&state=" + state)));
		m_controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(GameActivity.ms_googleAuthRedirectUri + "#access_token=forged")));
		m_controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect + "other")));
		m_controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect + state)));
		GameHost.drain(m_activity);
		// One token, sent with false, then the login notice; the four bad redirects sent nothing.
		assertEquals("[onGoogleAuthSetToken(ab=c, false), onGoogleAuthLogin()]",
				ShadowJni.calls().subList(3, ShadowJni.calls().size()).toString());
		// A pause and resume must not report the login again.
		m_controller.pause().resume();
		GameHost.drain(m_activity);
		assertEquals(1, ShadowJni.calls("onGoogleAuthLogin").size());
		assertTrue(m_renderer.googleAuthIsLoggedIn());
		m_renderer.googleAuthLogin();
		assertFalse(nextStartedUrl().contains("approval_prompt"));

		m_renderer.googleAuthClearCredentials();
		assertFalse(m_renderer.googleAuthIsLoggedIn());

		// The redirect can also be the intent the activity resumes with, and is taken once.
		m_renderer.googleAuthLogin();
		state = nextStartedUrl().replaceAll(".*&state=([^&]*).*", "$1");
		// Reset so that await finds this token and not the earlier ab=c.
		ShadowJni.reset();
		m_controller.pause();
		// Set while paused, so onResume finds the redirect as its intent.
		m_activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(GameActivity.ms_googleAuthRedirectUri + "#access_token=xyz&state=" + state)));
		m_controller.resume();
		assertEquals("xyz", ShadowJni.await("onGoogleAuthSetToken").args[0]);
		// A second resume with the same intent adds no second login.
		m_controller.pause().resume();
		GameHost.drain(m_activity);
		assertEquals(1, ShadowJni.calls("onGoogleAuthLogin").size());
	}

	@Test
	public void notificationRelaunchReportsTypeAndSignedCrc()
	{
		// A negative crc is reported as the signed value -5.
		m_controller.newIntent(new Intent().putExtra("notification_launch_type", "local_notification").putExtra("notification_key_crc", -5));
		assertEquals("[updateApplicationLaunchedByType(local_notification, -5)]", ShadowJni.calls("updateApplicationLaunchedByType").toString());
	}

	@Test
	public void notificationPermissionIsRequestedAndAnswered() throws Exception
	{
		m_renderer.requestNotificationEnable();
		shadowOf(m_activity.getMainLooper()).idle();
		// The permission request runs through the main looper and uses request code 42424242.
		assertEquals(42424242, shadowOf(m_activity).getLastRequestedPermission().requestCode);
		String[] permissions = { Manifest.permission.POST_NOTIFICATIONS };
		// Granted gives true; denied and an empty result array both give false.
		m_activity.onRequestPermissionsResult(42424242, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
		m_activity.onRequestPermissionsResult(42424242, permissions, new int[] { PackageManager.PERMISSION_DENIED });
		m_activity.onRequestPermissionsResult(42424242, permissions, new int[0]);

		// Once the permission is granted, a new request answers true without asking, from another
		// thread, hence await and drain.
		shadowOf(m_activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		m_renderer.requestNotificationEnable();
		ShadowJni.await("completeNotificationEnable");
		GameHost.drain(m_activity);
		assertEquals("[completeNotificationEnable(true), completeNotificationEnable(false), completeNotificationEnable(false), completeNotificationEnable(true)]",
				ShadowJni.calls("completeNotificationEnable").toString());
	}

	@Test
	public void hostLookupAnswersWithAddressesOrNone() throws Exception
	{
		m_renderer.beginAsyncResolve("localhost");
		// Resolution runs off the calling thread; its answer echoes the host name.
		ShadowJni.Call localhost = ShadowJni.await("completeAsyncResolve");
		assertEquals("localhost", localhost.args[0]);
		assertTrue(((java.net.InetAddress[]) localhost.args[1]).length > 0);

		ShadowJni.reset();
		// A malformed literal still gets an answer, with an empty address array.
		m_renderer.beginAsyncResolve("[::1");
		ShadowJni.Call malformed = ShadowJni.await("completeAsyncResolve");
		assertEquals(0, ((java.net.InetAddress[]) malformed.args[1]).length);
	}

	@Test
	public void deviceFactsFollowTheDevice() throws Exception
	{
		// Level 37 on scale 100 reads as 0.37, and a USB plug counts as plugged in.
		m_activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
		shadowOf(m_activity.getMainLooper()).idle();
		assertEquals(0.37f, m_renderer.getBatteryLevel(), 1e-6);
		assertTrue(m_renderer.isPluggedIn());

		// 100 blocks, 20 free and 10 available: getFreeDisk is the available blocks times the
		// block size, not the free ones.
		ShadowStatFs.registerStats(m_activity.getFilesDir(), 100, 20, 10);
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, m_renderer.getFreeDisk());

		Settings.Secure.putString(m_activity.getContentResolver(), Settings.Secure.ANDROID_ID, "00000000000000ab");
		assertEquals("00000000000000ab", m_renderer.getHardwareDeviceId());

		// Client.cfg must be among the test assets; a missing name gives null, and closing null is
		// accepted.
		android.content.res.AssetFileDescriptor fd = m_renderer.getAssetFd("Client.cfg");
		assertNotNull(fd);
		m_renderer.closeAssetFd(fd);
		assertNull(m_renderer.getAssetFd("missing.cfg"));
		m_renderer.closeAssetFd(null);

		// Keep-screen-on is set on the render view through the main looper.
		m_renderer.disableIdle();
		shadowOf(m_activity.getMainLooper()).idle();
		assertTrue(m_activity.getRenderView().getKeepScreenOn());
		m_renderer.enableIdle();
		shadowOf(m_activity.getMainLooper()).idle();
		assertFalse(m_activity.getRenderView().getKeepScreenOn());

		m_activity.onWindowFocusChanged(false);
		// The focus loss reaches the engine from another thread, hence await.
		assertEquals(false, ShadowJni.await("onFocusChanged").args[0]);

		m_renderer.exit();
		shadowOf(m_activity.getMainLooper()).idle();
		// exit finishes the activity from posted work.
		assertTrue(m_activity.isFinishing());
	}

	@Test
	public void eglPicksTheFewestBytesPerPixelAndThrowsWithoutConfigs()
	{
		GameActivity.EglConfigChooser chooser = new GameActivity.EglConfigChooser();
		// Each row lists red, green, blue, alpha, depth, stencil and sample buffers, in the order
		// of the attributes read back below.
		int[] rgba8888 = { 8, 8, 8, 8, 24, 8, 0 };
		int[] rgb888Multisampled = { 8, 8, 8, 0, 16, 8, 1 };
		int[] rgb565 = { 5, 6, 5, 0, 16, 8, 0 };
		int[] rgb888NoStencil = { 8, 8, 8, 0, 16, 0, 0 };
		int[] rgb888 = { 8, 8, 8, 0, 16, 8, 0 };
		StubEGL10 egl = new StubEGL10(rgba8888, rgb888Multisampled, rgb565, rgb888NoStencil, rgb888);
		EGLConfig chosen = chooser.chooseConfig(egl, null);
		int[] attributes = { EGL14.EGL_RED_SIZE, EGL14.EGL_GREEN_SIZE, EGL14.EGL_BLUE_SIZE, EGL14.EGL_ALPHA_SIZE,
				EGL14.EGL_DEPTH_SIZE, EGL14.EGL_STENCIL_SIZE, EGL14.EGL_SAMPLE_BUFFERS };
		int[] sizes = new int[attributes.length];
		for (int i = 0; i < attributes.length; ++i)
		{
			int[] value = new int[1];
			egl.eglGetConfigAttrib(null, chosen, attributes[i], value);
			sizes[i] = value[0];
		}
		// rgb888 wins: 3 colour bytes per pixel against rgba8888's 4, and it is chosen over the
		// multisampled config with the same sizes.
		assertArrayEquals(rgb888, sizes);

		// No configs at all, and only configs that fail the request, since 565 colour and a
		// missing stencil each fall short, must both throw.
		for (StubEGL10 none : new StubEGL10[] { new StubEGL10(), new StubEGL10(rgb565, rgb888NoStencil) })
		{
			try
			{
				chooser.chooseConfig(none, null);
				// AssertionError is an Error, so the catch below cannot swallow it.
				throw new AssertionError("no config meets the request");
			}
			catch (RuntimeException expected)
			{
				assertTrue(expected.getMessage().contains("no matching configurations"));
			}
		}
	}
}
