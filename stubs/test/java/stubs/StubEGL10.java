// Stand-in for the device's EGL (test-side): it offers, in order, the configs it is given (each as
// red, green, blue, alpha, depth, stencil and sample buffers) whose sizes meet the minimums that the
// request asks, and answers their attributes. Requested attributes it does not hold are not checked.
// It is a plain class, not a proxy, so that the platform's EGL10 constants, which need the native EGL
// library, stay unloaded. Nothing here makes a context or a surface.
package stubs;

import android.opengl.EGL14;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class StubEGL10 implements EGL10
{
	private static final List<Integer> ms_attributes = List.of(EGL14.EGL_RED_SIZE, EGL14.EGL_GREEN_SIZE, EGL14.EGL_BLUE_SIZE,
			EGL14.EGL_ALPHA_SIZE, EGL14.EGL_DEPTH_SIZE, EGL14.EGL_STENCIL_SIZE, EGL14.EGL_SAMPLE_BUFFERS);
	private final int[][] m_configs;
	private final EGLConfig[] m_offered;

	public StubEGL10(int[]... configs)
	{
		m_configs = configs;
		m_offered = new EGLConfig[configs.length];
		for (int i = 0; i < configs.length; ++i)
			m_offered[i] = new EGLConfig() { };
	}

	public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count)
	{
		int matching = 0;
		for (int i = 0; i < m_configs.length; ++i)
		{
			boolean meets = true;
			for (int a = 0; attributes[a] != EGL14.EGL_NONE; a += 2)
				meets &= !ms_attributes.contains(attributes[a]) || m_configs[i][ms_attributes.indexOf(attributes[a])] >= attributes[a + 1];
			if (!meets)
				continue;
			if (configs != null && matching < size)
				configs[matching] = m_offered[i];
			++matching;
		}
		count[0] = configs == null ? matching : Math.min(size, matching);
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
	{
		value[0] = m_configs[List.of(m_offered).indexOf(config)][ms_attributes.indexOf(attribute)];
		return true;
	}

	public int eglGetError() { return EGL10.EGL_SUCCESS; }
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return false; }
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) { return null; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) { return null; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) { return null; }
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) { return null; }
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return false; }
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return false; }
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) { return false; }
	public EGLContext eglGetCurrentContext() { return null; }
	public EGLDisplay eglGetCurrentDisplay() { return null; }
	public EGLSurface eglGetCurrentSurface(int readDraw) { return null; }
	public EGLDisplay eglGetDisplay(Object nativeDisplay) { return null; }
	public boolean eglInitialize(EGLDisplay display, int[] version) { return false; }
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return false; }
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
	public String eglQueryString(EGLDisplay display, int name) { return null; }
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
	public boolean eglReleaseThread() { return false; }
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return false; }
	public boolean eglTerminate(EGLDisplay display) { return false; }
	public boolean eglWaitGL() { return false; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
}
