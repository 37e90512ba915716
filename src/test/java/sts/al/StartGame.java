package sts.al;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ShadowJni;
import stubs.StubGL10;
import sts.game.GameActivity;
import sts.game.GameHost;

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
		GameHost.drain(activity);

		// As the GL thread would, once a surface exists.
		GameActivity.Renderer renderer = GameHost.renderer(activity);
		GL10 gl = StubGL10.create();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 1080, 2340);
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		GameHost.drain(activity);

		for (ShadowJni.Call call : ShadowJni.calls())
			System.out.println("engine: " + call);
	}
}
