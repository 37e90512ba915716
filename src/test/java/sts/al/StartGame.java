package sts.al;

import android.opengl.GLSurfaceView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShadowJni;
import stubs.StubGL10;
import sts.game.GameActivity;

/**
 * The start: does the host's part under Robolectric and prints each call that reached the engine.
 * Run it by name: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
	@Test
	public void start() throws InterruptedException
	{
		ArcaneLegends activity = Robolectric.buildActivity(ArcaneLegends.class).create().start().resume().visible().get();

		// As the GL thread would, once a surface exists.
		GLSurfaceView view = activity.getRenderView();
		GameActivity.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		GL10 gl = StubGL10.create();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 1080, 2340);
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);

		CountDownLatch queued = new CountDownLatch(1);
		view.queueEvent(queued::countDown);
		queued.await(5, TimeUnit.SECONDS);

		for (ShadowJni.Call call : ShadowJni.calls())
			System.out.println("engine: " + call);
	}
}
