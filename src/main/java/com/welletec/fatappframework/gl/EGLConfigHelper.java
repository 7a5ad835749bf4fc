package com.welletec.fatappframework.gl;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Predicts the surface format that suits the config a chooser will pick, without touching EGL.
 */
public class EGLConfigHelper {

	/**
	 * Runs the chooser against an EGL that offers no configs and reads the first attribute list it
	 * asks for. A request with alpha gives RGBA_8888, one without gives RGBX_8888, since EGL lists
	 * the deepest colour configs first.
	 */
	public static int predictMatchingSurfaceFormat(GLSurfaceView.EGLConfigChooser chooser) {
		RequestRecorder recorder = new RequestRecorder();
		try {
			chooser.chooseConfig(recorder, null);
		} catch (RuntimeException e) {
			// Expected: with no configs offered, the chooser gives up.
		}
		if (recorder.mRequested == null) {
			return PixelFormat.RGBX_8888;
		}
		return EGLConfigSummary.fromAttributes(recorder.mRequested).alphaBits > 0
				? PixelFormat.RGBA_8888
				: PixelFormat.RGBX_8888;
	}

	/**
	 * Keeps a copy of the first list passed to eglChooseConfig and fails every call. Written out
	 * rather than a proxy, which would initialise EGL10 and with it the native EGL.
	 */
	private static class RequestRecorder implements EGL10 {
		int[] mRequested;

		@Override
		public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
			if (mRequested == null) {
				// Copied, since a chooser may change its list between calls.
				mRequested = attrib_list.clone();
			}
			return false;
		}

		@Override public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) { return false; }
		@Override public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) { return null; }
		@Override public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) { return null; }
		@Override public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) { return null; }
		@Override public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) { return null; }
		@Override public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return false; }
		@Override public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return false; }
		@Override public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return false; }
		@Override public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) { return false; }
		@Override public EGLContext eglGetCurrentContext() { return null; }
		@Override public EGLDisplay eglGetCurrentDisplay() { return null; }
		@Override public EGLSurface eglGetCurrentSurface(int readdraw) { return null; }
		@Override public EGLDisplay eglGetDisplay(Object native_display) { return null; }
		@Override public int eglGetError() { return EGL10.EGL_SUCCESS; }
		@Override public boolean eglInitialize(EGLDisplay display, int[] major_minor) { return false; }
		@Override public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return false; }
		@Override public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
		@Override public String eglQueryString(EGLDisplay display, int name) { return null; }
		@Override public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
		@Override public boolean eglReleaseThread() { return false; }
		@Override public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return false; }
		@Override public boolean eglTerminate(EGLDisplay display) { return false; }
		@Override public boolean eglWaitGL() { return false; }
		@Override public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
	}
}
