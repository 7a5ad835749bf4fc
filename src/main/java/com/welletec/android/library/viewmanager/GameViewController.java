/*
 * Reconciles Android lifecycle events, window focus and shared app state into pause or resume
 * actions for rendering, audio and the game's main thread. Lifecycle callbacks update flags and
 * call interpretControllerState, which is also registered as an app-state task with the main
 * thread handler, so changes such as the first drawn frame rerun it. Audio resumes only after a
 * frame has been drawn and audio is ready, rendering only with window focus, and the game only
 * while rendering is resumed and the window is focused. Each change issues its call once and
 * records it in a flag.
 */
package com.welletec.android.library.viewmanager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;

import com.welletec.android.library.AudioResourceWarning;
import com.welletec.android.library.FatApp;
import com.welletec.android.library.Gateway;
import com.welletec.android.library.LowBatteryWarning;
import com.welletec.android.library.MainActivity;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.FatAppUtils;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;

public class GameViewController extends DefaultLifecycleActor implements LowBatteryWarning.Listener
{

    public GameViewController (MainActivity p_activity, GLView p_view)
    {
        // The static flag is reset by every construction, which keeps lifecycle logging off.
        gLogLifecycle = false;
        mSensorMgr = (SensorManager) p_activity.getSystemService(Context.SENSOR_SERVICE);
        mLowBatteryWarning = new LowBatteryWarning(p_activity, this);
        mActivity = p_activity;
        mView = p_view;
    }

    protected String identityTail ()
    {
        return FatAppUtils.getIdentityTail(this);
    }

    /**
     * Every branch checks its flag before acting, so repeated calls issue calls only on real
     * transitions. For example, onResume without focus leaves rendering and the game paused. A
     * later focus gain resumes rendering and then the game in the same call. Losing focus while
     * resumed pauses the game but keeps rendering running.
     */
    void interpretControllerState ()
    {
        if (mControllerResumed) {
            if (!mAudioResumed) {
                // Waits for a frame drawn in this resumed period, because mFrameDrawn is cleared
                // whenever rendering pauses. FrameworkGLRenderer sets it and posts a state update.
                if (FatApp.gAppState.mFrameDrawn && FatApp.gAppState.mAudioReady) {
                    mActivity.forwardLocalNotificationInfo();
                    FatApp.gAudioResourceThread.onAudioResume();
                    mAudioResumed = true;
                }
            }

            // The warning dialog appears at most once per render-resumed period, because
            // mAudioWarningIssued is reset when rendering pauses.
            if (!mAudioWarningIssued) {
                if (FatApp.gAppState.mAudioResourceFailure) {
                    AudioResourceWarning.presentDialog();
                    mAudioWarningIssued = true;
                }
            }

            // Rendering resumes only once the window has focus.
            if (!mRenderResumed) {
                if (mWindowHasFocus) {
                    if (gLogLifecycle) {
                        Log.i(kTag, identityTail() + " render resume");
                    }

                    mView.onResume();
                    mRenderResumed = true;
                }
            }
        } else {
            if (mRenderResumed) {
                if (gLogLifecycle) {
                    Log.i(kTag, identityTail() + " pause render");
                }

                mView.onPause();
                // Clearing this makes the next resume wait for a newly drawn frame before audio
                // restarts.
                FatApp.gAppState.mFrameDrawn = false;
                mRenderResumed = false;
                mAudioWarningIssued = false;
            }

            if (mAudioResumed) {
                mActivity.clearLocalNotificationInfo();
                FatApp.gAudioResourceThread.onAudioPause();
                mAudioResumed = false;
            }
        }

        // Computed after the branches above, so a render change made in this same call is
        // reflected at once.
        boolean gameSingleThreadedState = (mRenderResumed && mWindowHasFocus);

        if (mGameResumed) {
            if (!gameSingleThreadedState) {
                Gateway.mainThreadPauseResume(false);
                mGameResumed = false;
            }
        } else {
            if (gameSingleThreadedState) {
                Gateway.mainThreadPauseResume(true);
                mGameResumed = true;
            }
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        if (gLogLifecycle) {
            Log.i(kTag, identityTail() + " onCreate");
        }

        mAppStateTask = new Runnable() {
            @Override
            public void run ()
            {
                interpretControllerState();
            }
        };
        // Registration lets main-thread app-state updates rerun interpretControllerState outside
        // lifecycle callbacks.
        FatApp.gMainThreadHandler.addAppStateTask(mAppStateTask);
    }

    @Override
    public void onDestroy ()
    {
        if (gLogLifecycle) {
            Log.i(kTag, identityTail() + " onDestroy");
        }

        // Removed first, so no later app-state update reaches this controller once it is
        // destroyed.
        FatApp.gMainThreadHandler.removeAppStateTask(mAppStateTask);

        if (mRenderResumed) {
            mView.onPause();
            mRenderResumed = false;
        }
    }

    @Override
    public void onLowBatteryWarning ()
    {
        if (gLogLifecycle) {
            Log.i(kTag, identityTail() + " onLowBatteryWarning");
        }

        // Only a running game is cycled; a paused game is left for interpretControllerState to
        // resume.
        if (mGameResumed) {
            // Cycle the game through pause and resume.
            Gateway.mainThreadPauseResume(false);
            Gateway.mainThreadPauseResume(true);
        }
    }

    @Override
    public void onPause ()
    {
        if (gLogLifecycle) {
            Log.i(kTag, identityTail() + " onPause");
        }

        // The audio thread, battery listener and accelerometer are released before the flag
        // changes, and interpretControllerState then pauses rendering and audio.
        FatApp.gAudioResourceThread.onActivityPause();
        mLowBatteryWarning.unregister();
        mSensorMgr.unregisterListener(FatAppProcess.getInstance().mInputQueue);
        mControllerResumed = false;

        interpretControllerState();
    }

    @Override
    public void onRestart ()
    {
        if (gLogLifecycle) {
            Log.i(kTag, identityTail() + " onRestart");
        }
    }

    @Override
    public void onResume ()
    {
        if (gLogLifecycle) {
            Log.i(kTag, identityTail() + " onResume");
        }

        // Mirrors onPause. The accelerometer delivers to the input queue at game rate, and the
        // state is reinterpreted after everything is registered.
        FatApp.gAudioResourceThread.onActivityResume();
        mSensorMgr.registerListener(FatAppProcess.getInstance().mInputQueue,
                mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        mLowBatteryWarning.register();
        mControllerResumed = true;

        interpretControllerState();
    }

    @Override
    public void onStart ()
    {
        if (gLogLifecycle) {
            Log.i(kTag, identityTail() + " onStart");
        }
    }

    @Override
    public void onStop ()
    {
        if (gLogLifecycle) {
            Log.i(kTag, identityTail() + " onStop");
        }
    }

    @Override
    public void onWindowFocusChanged (boolean p_hasFocus)
    {
        if (gLogLifecycle) {
            Log.i(kTag, identityTail() + " onWindowFocusChanged:" + p_hasFocus);
        }

        // Focus gates both rendering and game resume, so each change is reinterpreted immediately.
        mWindowHasFocus = p_hasFocus;
        interpretControllerState();
    }

    private static final String kTag = "GameViewController";

    private final GLView mView;

    private Runnable mAppStateTask;
    /**
     * Each of these flags records a call already made, so interpretControllerState acts only when
     * the desired state differs from it.
     */
    private boolean mAudioResumed;
    private boolean mAudioWarningIssued;
    private boolean mControllerResumed;
    private boolean mGameResumed;
    private boolean mRenderResumed;
    private boolean mWindowHasFocus;
    private static boolean gLogLifecycle = false;
    private SensorManager mSensorMgr;

    private final MainActivity mActivity;
    private LowBatteryWarning mLowBatteryWarning;

} // GameViewController
