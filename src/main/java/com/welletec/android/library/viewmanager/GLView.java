/*
 * Sets up the OpenGL ES surface view. It picks an EGL config by walking a preference list of depth
 * sizes and ES3 or ES2 renderable types, creates an ES 3.1, ES 3.0 or ES 2 context depending on
 * what that config supports, and installs FrameworkGLRenderer. Touch events go to the process-wide
 * input queue, whose touch-down filter rejects everything until the renderer's onSurfaceChanged
 * installs one based on the surface height. The view starts paused, and GameViewController resumes
 * it.
 */
package com.welletec.android.library.viewmanager;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.InputQueue;
import com.welletec.fatappframework.gl.EGLConfigHelper;
import com.welletec.fatappframework.gl.EGLConfigSummary;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GLView extends GLSurfaceView
{

    public GLView (Context context)
    {
        super(context);

        // Ignore all touch-downs until the surface size is known.
        FatAppProcess.getInstance().mInputQueue.downCoordinateFilter = (p_screenX, p_screenY) -> false;
        FrameworkEGLConfigChooser configChooser = new FrameworkEGLConfigChooser();
        // The surface format is predicted from the same chooser and set on the holder, so the
        // window surface format agrees with the config the chooser picks later.
        int format = EGLConfigHelper.predictMatchingSurfaceFormat(configChooser);
        getHolder().setFormat(format);
        setEGLConfigChooser(configChooser);

        setEGLContextFactory(new FrameworkEGLContextFactory());
        // Asks GLSurfaceView to keep the EGL context across onPause where the device allows, so GL
        // resources need not always be rebuilt on resume.
        setPreserveEGLContextOnPause(true);
        setRenderer(new FrameworkGLRenderer());

        // Start paused; the controller resumes rendering when allowed.
        onPause();
    }

    /**
     * Every touch event goes to the shared input queue, and its result decides whether the event
     * is consumed.
     */
    @Override
    public boolean onTouchEvent (MotionEvent event)
    {
        return mInputQueue.onTouchEvent(event);
    }

    /**
     * Taken once from the process singleton when the view is constructed.
     */
    private final InputQueue mInputQueue = FatAppProcess.getInstance().mInputQueue;

    private static class FrameworkEGLConfigChooser implements EGLConfigChooser
    {

        /**
         * Picks from the configs that eglChooseConfig returned, considering no more than the array
         * holds. EGL treats sizes as minimums, so a request for zero alpha can still return
         * configs that have alpha. When the summary parsed from specs has zero alpha, the first
         * config whose own alpha is zero wins; otherwise the first config wins. Returns null when
         * nothing was retrieved, which makes chooseConfig try the next preference.
         */
        private EGLConfig choose (EGL10 egl, EGLDisplay display, int[] specs, EGLConfig[] configs, int retrieved)
        {
            int configCount = Math.min(retrieved, configs.length);
            EGLConfigSummary preferredConfig = EGLConfigSummary.fromAttributes(specs);

            if (preferredConfig.alphaBits == 0) {
                for (int i = 0; i < configCount; i++) {
                    EGLConfigSummary candidateConfig = new EGLConfigSummary(egl, display, configs[i]);
                    if (candidateConfig.alphaBits == 0) {
                        return configs[i];
                    }
                }
            }

            return (configCount > 0)
                    ? configs[0]
                    : null;
        }

        @Override
        public EGLConfig chooseConfig (EGL10 egl, EGLDisplay display)
        {
            // Key and value pairs: the depth value at index 9 and the renderable type value at
            // index 13 are overwritten for each preference below, and index 0 is overwritten on
            // failure.
            int[] specs = new int[] {
                    EGL10.EGL_RED_SIZE, 4,
                    EGL10.EGL_GREEN_SIZE, 4,
                    EGL10.EGL_BLUE_SIZE, 4,
                    EGL10.EGL_ALPHA_SIZE, 0,
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };

            // Pairs of depth size and renderable type, in order of preference.
            int[][] depthAndRenderableTypePrecedence = new int[][] {
                    new int[] { 24, EGLExt.EGL_OPENGL_ES3_BIT_KHR },
                    new int[] { 16, EGLExt.EGL_OPENGL_ES3_BIT_KHR },
                    new int[] { 24, EGL14.EGL_OPENGL_ES2_BIT },
                    new int[] { 16, EGL14.EGL_OPENGL_ES2_BIT },
                    new int[] { 8, EGLExt.EGL_OPENGL_ES3_BIT_KHR },
                    new int[] { 8, EGL14.EGL_OPENGL_ES2_BIT },
                    new int[] { 0, EGLExt.EGL_OPENGL_ES3_BIT_KHR },
                    new int[] { 0, EGL14.EGL_OPENGL_ES2_BIT },
            };

            // ES3 at depth 16 is tried before ES2 at depth 24, but ES2 at 16 is tried before ES3
            // at 8.
            for (int[] depthAndRenderableType : depthAndRenderableTypePrecedence) {
                // A fresh array per attempt, so at most 64 matching configs are considered.
                EGLConfig[] configs = new EGLConfig[64];
                int[] retrieved = new int[] { 0 };

                specs[9] = depthAndRenderableType[0];
                specs[13] = depthAndRenderableType[1];

                // A false return or a null choice falls through to the next depth and type pair.
                if (egl.eglChooseConfig(display, specs, configs, configs.length, retrieved)) {
                    EGLConfig choice = choose(egl, display, specs, configs, retrieved[0]);

                    if (choice != null) {
                        return choice;
                    }
                }
            }

            // In the case of a failure, provide diagnostic information in the error message.
            specs[0] = EGL10.EGL_NONE;

            // With the first key replaced by EGL_NONE the attribute list is empty, so this query
            // accepts any config, and the first one offered is summarised in the exception
            // message.
            EGLConfig[] configs = new EGLConfig[1];
            int[] retrieved = new int[] { 0 };

            egl.eglChooseConfig(display, specs, configs, 1, retrieved);

            String error = (retrieved[0] > 0)
                    ? "No appropriate EGL configuration. 1st offered EGL configuration: "
                    + new EGLConfigSummary(egl, display, configs[0]).toString()
                    : "No appropriate EGL configuration.";

            throw new java.lang.RuntimeException(error);
        }

    } // class FrameworkEGLConfigChooser

    private static class FrameworkEGLContextFactory implements EGLContextFactory
    {

        @Override
        public EGLContext createContext (EGL10 egl, EGLDisplay display, EGLConfig config)
        {
            int[] renderableType = new int[] { 0 };

            // renderableType stays 0 if the query fails, which skips the GLES 3 attempt.
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_RENDERABLE_TYPE, renderableType);

            // Try a GLES 3 context when the config supports it, falling back to GLES 2.
            int[] es3 = new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGLExt.EGL_CONTEXT_MINOR_VERSION_KHR, 1,
                    EGL10.EGL_NONE };
            int[] es2 = new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

            EGLContext context = EGL10.EGL_NO_CONTEXT;

            if ((renderableType[0] & EGLExt.EGL_OPENGL_ES3_BIT_KHR) != 0) {
                context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, es3);

                if (context == EGL10.EGL_NO_CONTEXT) {
                    // Index 3 holds the minor version, so a failed 3.1 request is retried as 3.0.
                    es3[3] = 0;

                    context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, es3);
                }
            }

            // Reached when the config lacks the ES3 bit or both ES3 requests failed. If ES 2 also
            // fails, EGL_NO_CONTEXT is returned as is.
            if (context == EGL10.EGL_NO_CONTEXT) {
                context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, es2);
            }

            return context;
        }

        @Override
        public void destroyContext (EGL10 egl, EGLDisplay display, EGLContext context)
        {
            // Destroys whatever context createContext produced, regardless of its version.
            egl.eglDestroyContext(display, context);
        }

    } // class FrameworkEGLContextFactory

} // GLView
