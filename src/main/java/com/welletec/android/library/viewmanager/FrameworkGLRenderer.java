package com.welletec.android.library.viewmanager;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.Gateway;
import com.welletec.fatappframework.FatAppProcess;

import insets.ScreenInsets;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Forwards GLSurfaceView callbacks, which run on the GL thread, to the game through Gateway.
 */
class FrameworkGLRenderer implements GLSurfaceView.Renderer
{

    @Override
    public void onDrawFrame (GL10 ignored)
    {
        FatAppProcess.getInstance().mInputQueue.flush(); // Empty the input queue before updating.
        FatApp.FlushRenderThreadQueue(); // Run tasks queued for the render thread.

        // The first frame drawn since mFrameDrawn was cleared posts one state update. The view
        // controller waits for this flag before resuming audio.
        if (Gateway.onRenderDrawFrame()) {
            if (!FatApp.gAppState.mFrameDrawn) {
                FatApp.gAppState.mFrameDrawn = true;
                FatApp.gMainThreadHandler.postStateUpdate();
            }
        }

        FatApp.gMainThreadHandler.postFrameUpdate();
    }

    @Override
    public void onSurfaceChanged (GL10 ignored, int pixelWidth, int pixelHeight)
    {
        // Ignore touch-downs along the top and bottom edges of the surface.
        final float bottomLimit = pixelHeight - 2.0f;
        // With a height of 1000 the bottom limit is 998, so touch-downs are accepted for 2.0 <= y
        // < 997.
        FatAppProcess.getInstance().mInputQueue.downCoordinateFilter =
                (screenX, screenY) -> 2.0f <= screenY && screenY + 1.0f < bottomLimit;

        Activity activity = Gateway.getActivity();
        // Only the top inset reaches the game. The other three are passed as 0.
        int pixelsAbove = ScreenInsets.getInsetAbove(activity);
        ScreenInsets.getInsetLeft(activity);
        ScreenInsets.getInsetBelow(activity);
        ScreenInsets.getInsetRight(activity);

        // In portrait, reserve at least a twentieth of the height at the top when there is any top inset.
        View decorView = activity.getWindow().getDecorView();
        int decorHeight = decorView.getHeight();
        if ((decorView.getWidth() <= decorHeight) && (pixelsAbove > 0)) {
            // With a decor height of 1920, the top inset is raised to at least 96 pixels.
            int kNavigationBarObscuringHack = decorHeight / 20;
            if (pixelsAbove < kNavigationBarObscuringHack) {
                pixelsAbove = kNavigationBarObscuringHack;
            }
        }

        Gateway.onRenderSurfaceChanged(pixelWidth, pixelHeight, pixelsAbove, 0, 0, 0);
    }

    @Override
    public void onSurfaceCreated (GL10 ignored, EGLConfig config)
    {
        Gateway.onRenderSurfaceCreated();
    }

} // FrameworkGLRenderer
