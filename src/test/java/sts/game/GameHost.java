package sts.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShadowJni;
import sts.al.ArcaneLegends;

/** The host's part for the tests: launches the app activity and reaches its renderer and GL thread. */
public final class GameHost
{
	/** Launches the app activity and waits until the GL thread has passed on the lifecycle calls. */
	public static ActivityController<ArcaneLegends> launch()
	{
		ShadowJni.reset();
		ActivityController<ArcaneLegends> controller = Robolectric.buildActivity(ArcaneLegends.class).setup();
		drain(controller.get());
		return controller;
	}

	/** The renderer the activity handed its GLSurfaceView. */
	public static GameActivity.Renderer renderer(GameActivity activity)
	{
		return ReflectionHelpers.getField(activity.getRenderView(), "mRenderer");
	}

	/** Runs the main looper's posted work, then waits until the GL thread has run what was queued. */
	public static void drain(GameActivity activity)
	{
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch queued = new CountDownLatch(1);
		activity.getRenderView().queueEvent(queued::countDown);
		try
		{
			if (queued.await(5, TimeUnit.SECONDS))
				return;
		}
		catch (InterruptedException e)
		{
		}
		throw new AssertionError("the GL thread did not run its queue");
	}
}
