// Stand-in for the GL10 that the GL thread hands the renderer; no GL surface is ever made here.
// It answers the glGetIntegerv and glGetString queries of onSurfaceCreated with an RGBA8888, D24S8
// surface and keeps the names of the other calls it takes, such as the clears.
package stubs;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class StubGL10
{
	public static final List<String> ms_calls = new ArrayList<>();

	public static GL10 create()
	{
		ms_calls.clear();
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) ->
		{
			switch (method.getName())
			{
				case "glGetIntegerv":
					int name = (Integer) args[0];
					((int[]) args[1])[(Integer) args[2]] = name == GL10.GL_DEPTH_BITS ? 24 : 8;
					return null;
				case "glGetString":
					return (Integer) args[0] == GL10.GL_RENDERER ? "stub renderer" : "stub vendor";
				default:
					ms_calls.add(method.getName());
					return null;
			}
		});
	}
}
