/*
 * Hosts the game as its base activity. Only the first instance created becomes the live activity
 * in Lifecycle.gActivity; later instances finish at once. Each lifecycle callback checks that it
 * runs on the live instance before forwarding to a LifecycleBuffer, which passes events on to the
 * registered actors. Start-up runs in stages: onCreate shows a splash and requests the Initialised
 * run level, and once it is reached, onNativeCodeInitialised requests Ready. When Ready is
 * reached, onNativeCodeReady calls startGame, which starts the game view and marks the
 * precondition met. The splash hides only after both its minimum time has passed and the game view
 * has started.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.welletec.android.library.viewmanager.ViewManager;
import com.welletec.android.modules.ADFBannerAdView;
import com.welletec.fatappframework.FatAppAlerts;
import com.welletec.fatappframework.FatAppUtils;
import com.welletec.fatappframework.LauncherActivity;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.LifecycleBuffer;
import com.welletec.fatapptrunk.lifecycle.LifecycleMultiActor;
import com.welletec.notifications.LocalNotification;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.ref.WeakReference;

public abstract class MainActivity extends Activity
{
    private static final String kTag = "MainActivity";
    /**
     * A constant switch; while it is true, every lifecycle callback logs its name together with
     * identityTail().
     */
    private static final boolean gLogLifecycle = true;

    /**
     * The minimum splash time, passed as the delay to postDelayed in onStart.
     */
    private static final int MINSPLASHTIME = 3000;

    /**
     * Assigned only in onCreate of the live instance, so consentPreferencesRequired() needs that
     * onCreate to have run on this instance first.
     */
    private ConsentInformation consentInformation;

    protected LifecycleBuffer mLifecycleBuffer;
    /**
     * Set in onDestroy. Delayed callbacks hold only a weak reference and check this flag, so they
     * do nothing on a destroyed activity.
     */
    protected boolean mDestroyed = false;

    public final LifecycleMultiActor mLifecycleMultiActor = new LifecycleMultiActor();

    public ViewManager mViewManager = null;
    /**
     * The splash stays shown until it is hidden. mSplashHasTime lasts until the minimum time runs
     * out, and mSplashIsCovering until startGame runs. updateSplashVisibility hides the splash
     * only when both of those are false.
     */
    protected boolean mSplashShown;
    protected boolean mSplashHasTime;
    protected boolean mSplashIsCovering;
    /**
     * Identifies the current splash timer. A timer acts only if this field still points at it, so
     * onStop clearing the field, or a later onStart replacing it, voids the older timer.
     */
    protected Runnable mSplashRunnable;
    protected Runnable mIntentResponse;

    /**
     * Pending local-notification data. A non-null tag marks data waiting for
     * forwardLocalNotificationInfo().
     */
    String mIncomingLNTag = null;
    String mIncomingLNIdentifier = null; // may be null
    boolean mIncomingLNLaunched = false;

    /**
     * Both request codes set bit 0x10000 over different small indexes (65546 and 65547), so the
     * two stay distinct.
     */
    static final int iabRequestCode = 0x10000 | 10;
    static final int notificationRequestCode = 0x10000 | 11;

    /**
     * Static, so once set it stays true for every later instance. The pre-draw listener in
     * onCreate suppresses frames while it is false.
     */
    public static boolean mReadyToDraw = false;

    /**
     * Records data only when the intent carries a tag, so an intent without one leaves earlier
     * pending data in place. launchState tells whether the data arrived with the launch.
     */
    private void checkForLocalNotification(Intent intent,boolean launchState)
    {
        String tag = LocalNotification.readTag(intent);
        String id = LocalNotification.readNotificationId(intent);

        if(tag!=null)
        {
            mIncomingLNTag = tag;
            mIncomingLNIdentifier = id;
            mIncomingLNLaunched = launchState;
        }
    }

    /**
     * Unlike forwarding, this leaves mIncomingLNLaunched as it was. Only the tag decides whether
     * data is pending.
     */
    public void clearLocalNotificationInfo()
    {
        mIncomingLNTag = null;
        mIncomingLNIdentifier = null;
    }

    /**
     * Only the REQUIRED status yields true; every other status gives false.
     */
    public boolean consentPreferencesRequired()
    {
        ConsentInformation.PrivacyOptionsRequirementStatus status = consentInformation.getPrivacyOptionsRequirementStatus();
        return status == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Sends the pending data to Gateway once, then clears the tag, so repeat calls send nothing
     * until a new tag arrives.
     */
    public void forwardLocalNotificationInfo()
    {
        if(mIncomingLNTag!=null)
        {
            Gateway.inputLocalNotificationAction(mIncomingLNTag,mIncomingLNIdentifier,mIncomingLNLaunched);
            mIncomingLNTag = null;
            mIncomingLNIdentifier = null;
        }
    }

    /**
     * Static, so the splash timer, which holds only a weak reference, can reach the private update
     * on the instance it resolved.
     */
    static void refreshSplashVisibility(MainActivity activity)
    {
        activity.updateSplashVisibility();
    }

    protected String identityTail()
    {
        return FatAppUtils.getIdentityTail(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(gLogLifecycle)
        {
            Log.i(kTag, identityTail() + " onActivityResult");
        }

        // A duplicate instance that finished early ignores results; only the live activity
        // forwards them.
        if(Lifecycle.gActivity!=this) return;

        mLifecycleBuffer.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onBackPressed()
    {
        if(gLogLifecycle)
        {
            Log.i(kTag,identityTail()+" onBackPressed");
        }

        // Back finishes the activity before the precondition is met, or once a blacklisted process
        // has been found. Otherwise the buffer may consume the press. If it doesn't, the press
        // goes to Gateway with the uptime in seconds, so 12345 ms becomes 12.345.
        if(Lifecycle.gActivity==this)
        {
            if(!mLifecycleBuffer.m_bPreconditionMet)
            {
                exitGame();
            }
            else
            {
                if (FatApp.gBlacklistedProcessDetected)
                {
                    exitGame();
                } else
                {
                    if(!mLifecycleBuffer.onBackPressed())
                    {
                        Gateway.inputBackButtonPress(SystemClock.uptimeMillis() / 1000.0);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged (@NonNull Configuration newConfig)
    {
        if(gLogLifecycle)
        {
            Log.i(kTag,identityTail()+" onConfigurationChanged");
        }
        super.onConfigurationChanged(newConfig);
        if(Lifecycle.gActivity!=this) return;
        mViewManager.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if(gLogLifecycle)
        {
            Log.i(kTag,identityTail()+" onCreate");
        }
        super.onCreate(savedInstanceState);
        // Another live instance exists, so this one returns a cancelled result and finishes
        // without touching shared state. Its later callbacks then fail the gActivity check.
        if(Lifecycle.gActivity!=null)
        {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        checkForLocalNotification(getIntent(),true);
        // A notification tag also comes through the launcher: in the intent that started the game,
        // and in any that arrives while this activity is live.
        if(Lifecycle.gLauncherIntent.mIntent!=null)
        {
            checkForLocalNotification(Lifecycle.gLauncherIntent.mIntent,true);
        }
        // Kept in a field so onDestroy can remove this same responder. Intents arriving later are
        // recorded with launchState false.
        mIntentResponse = () -> checkForLocalNotification(Lifecycle.gLauncherIntent.mIntent,false);
        Lifecycle.gLauncherIntent.addResponder(mIntentResponse);

        // The splash is shown and all three splash flags are set before any content is attached,
        // so the splash is the first thing displayed.
        mViewManager = new ViewManager(this, getResources().getConfiguration());
        mViewManager.showSplashScreen();
        mSplashShown = true;
        mSplashHasTime = true;
        mSplashIsCovering = true;

        // The view manager's content is wrapped for banner placement, and the wrapper becomes the
        // activity's content.
        View enclosing = ADFBannerAdView.encloseForBannerPlacement(this,mViewManager.getContentView());

        setContentView(enclosing);

        // hold back drawing until the activity is ready to draw
        enclosing.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // Returning false cancels the frame. Once mReadyToDraw is true, the listener
                // removes itself, so later frames skip it.
                if(mReadyToDraw)
                {
                    enclosing.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
                return false;
            }
        });

        mLifecycleBuffer = new LifecycleBuffer(mLifecycleMultiActor);

        Lifecycle.gActivity = this;
        Lifecycle.gContentView = mViewManager;

        // The actors are added before the buffer's onCreate, so each of them receives that event.
        mLifecycleMultiActor.addActor(Lifecycle.gActors);

        mLifecycleBuffer.onCreate(savedInstanceState);

        Gateway.onActivityCreate(this);

        // basic initialisation of flow
        FatApp.mainThreadInitialise(null,null);
        // Stage one requests Initialised. The deferred callback checks its weak reference and the
        // destroyed flag. When a blacklisted process has been found, the callback is never
        // registered, so start-up stops at this stage.
        FatApp.gGameThread.requestRunLevel(FatAppGameThread.RunLevel_Initialised);
        if(!FatApp.gBlacklistedProcessDetected)
        {
            WeakReference<MainActivity> weakThis = new WeakReference<>(this);
            FatApp.gGameThread.runOnMainThreadWhenInitialised(() -> {
                MainActivity activity = weakThis.get();
                if(activity!=null && !activity.mDestroyed)
                {
                    activity.onNativeCodeInitialised();
                }
            });
        }

        // using Game Music for system sounds
        // for instance if player presses Vol+/Vol- button
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set after the content and initial setup are in place; from now on the pre-draw listener
        // lets frames through.
        mReadyToDraw = true;

        // GDPR consent
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(Lifecycle.gActivity).build();
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).build();
        consentInformation = UserMessagingPlatform.getConsentInformation(Lifecycle.gApplicationContext);
        // Both the success and failure paths end in triggerCmpCompletion, so privacy completion is
        // signalled whether or not the form loads or shows.
        consentInformation.requestConsentInfoUpdate(Lifecycle.gActivity,params,
                ()->UserMessagingPlatform.loadAndShowConsentFormIfRequired(Lifecycle.gActivity, e -> triggerCmpCompletion(e)),
                e->triggerCmpCompletion(e));
    }

    private void showNativeDebuggerDelayMessage()
    {
        mViewManager.showDelayForNativeDebuggerMessage();
    }

    private void hideNativeDebuggerDelayMessage()
    {
        mViewManager.hideDelayForNativeDebuggerMessage();
    }

    private void triggerCmpCompletion(FormError formError)
    {
        // The form error is ignored; FatApp.setPrivacyComplete is posted with a delay of 1000
        // either way.
        Lifecycle.gHandler.postDelayed(FatApp::setPrivacyComplete, 1000);
    }

    @Override
    public void onDestroy()
    {
        if (gLogLifecycle)
        {
            Log.i(kTag,identityTail()+" onDestroy");
        }

        // Set first, so pending weak-referenced callbacks see it, even on a duplicate instance.
        mDestroyed = true;

        // Only the live instance tears down shared state. It removes its responder, clears the
        // game's audio-focus request and drops the run level back to Initialised. Then it runs the
        // buffer's onDestroy and clears gActivity, after which a new instance can become live.
        if(Lifecycle.gActivity==this)
        {
            Lifecycle.gLauncherIntent.removeResponder(mIntentResponse);
            mIntentResponse = null;

            FatApp.gGameRequestedAudioFocus = false;

            Gateway.onActivityDestroy();

            // basic runlevel returns back to zero
            FatApp.gGameThread.requestRunLevel(FatAppGameThread.RunLevel_Initialised);

            mLifecycleBuffer.onDestroy();

            Lifecycle.gActivity = null;
            Lifecycle.gContentView = null;
        }
        super.onDestroy();
    }

    void onNativeCodeInitialised()
    {
        if(gLogLifecycle)
        {
            Log.i(kTag,identityTail()+" (onNativeCodeInitialised)");
        }
        // Stage two requests Ready and defers onNativeCodeReady until Ready is reached, with the
        // same weak-reference and destroyed checks as stage one.
        FatApp.gGameThread.requestRunLevel(FatAppGameThread.RunLevel_Ready);

        WeakReference<MainActivity> activityWeakReference = new WeakReference<>(this);
        FatApp.gGameThread.runOnMainThreadWhenReady(()->{
            MainActivity activity = activityWeakReference.get();
            if(activity==null || activity.mDestroyed) return;
            activity.onNativeCodeReady();
        });

        Gateway.nativeActivityCreate(NativeGateway.class,Lifecycle.gApplicationContext);
        FatApp.mainThreadActivityReady();
    }
    void onNativeCodeReady()
    {
        if(gLogLifecycle)
        {
            Log.i(kTag,identityTail()+" (onNativeCodeReady)");
        }
        startGame();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // setIntent keeps getIntent() current. Tags from an intent arriving here are marked as not
        // launching.
        setIntent(intent);
        checkForLocalNotification(intent,false);
    }

    @Override
    public void onPause()
    {
        if(gLogLifecycle)
        {
            Log.i(kTag,identityTail()+" onPause");
        }
        super.onPause();
        if(Lifecycle.gActivity!=this) return;
        mLifecycleBuffer.onPause();
        // Audio focus is dropped on every pause of the live instance. onResume asks for it again
        // only if gGameRequestedAudioFocus is set.
        FatApp.gAudioFocus.abandonAudioFocus();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if(gLogLifecycle)
        {
            Log.i(kTag,identityTail()+" onPrepareOptionsMenu");
        }
        if(Lifecycle.gActivity!=this) return false;
        // Returning false means no menu appears. The call only reports an options press to
        // Gateway, and only once the precondition is met.
        if(mLifecycleBuffer.m_bPreconditionMet)
        {
            Gateway.inputOptionsButtonPress(SystemClock.uptimeMillis() / 1000.0);
        }

        return false;
    }

    @Override
    public void onRestart()
    {
        if(gLogLifecycle)
        {
            Log.i(kTag,identityTail()+" onRestart");
        }
        super.onRestart();
        if(Lifecycle.gActivity!=this) return;
        mLifecycleBuffer.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if(Lifecycle.gActivity!=this) return;
        mLifecycleBuffer.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        if(gLogLifecycle)
        {
            Log.i(kTag,identityTail()+" onResume");
        }
        super.onResume();

        if(Lifecycle.gActivity==this)
        {
            mLifecycleBuffer.onResume();

            mViewManager.onActivityResume(this.getWindow().getDecorView());

            if (mLifecycleBuffer.m_bPreconditionMet)
            {
                // The flag is OR-ed, so once set it stays set. A detection while running breaks
                // the precondition and discards the game view, after which onBackPressed finishes
                // the activity.
                FatApp.gBlacklistedProcessDetected |= FatApp.checkForBlacklistedProcesses(this);
                if (FatApp.gBlacklistedProcessDetected)
                {
                    // precondition is broken
                    mLifecycleBuffer.preconditionBroken();
                    mViewManager.discardGameView();
                }
            }

            if (FatApp.gGameRequestedAudioFocus)
            {
                FatApp.gAudioFocus.requestAudioFocus();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(Lifecycle.gActivity!=this) return;

        mLifecycleBuffer.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        if(gLogLifecycle)
        {
            Log.i(kTag,identityTail()+" onStart");
        }
        super.onStart();
        if(Lifecycle.gActivity!=this) return;

        // A pending URI from the launcher is redelivered to this activity as a single-top intent
        // without animation. The static field is cleared before the intent is started, so the URI
        // is delivered only once.
        if (LauncherActivity.newIntentData != null)
        {
            Intent newIntent = new Intent(this, getClass());
            newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            newIntent.setData(LauncherActivity.newIntentData);
            LauncherActivity.newIntentData = null;
            startActivity(newIntent);
        }

        mLifecycleBuffer.onStart();

        // delay the current "temporary" splash screen
        if(mSplashHasTime)
        {
            // Each onStart with time remaining posts a new timer, and only the newest one can
            // clear mSplashHasTime. Example: a stop before 3000 elapses nulls mSplashRunnable, so
            // that timer does nothing, and the next onStart begins a full wait again.
            WeakReference<MainActivity> activityRef = new WeakReference<MainActivity>(this);
            mSplashRunnable = new Runnable() {
                @Override
                public void run() {
                    MainActivity activity = activityRef.get();
                    if(activity!=null && activity.mSplashRunnable==this)
                    {
                        activity.mSplashHasTime = false;
                        refreshSplashVisibility(activity);
                    }
                }
            };
            Lifecycle.gHandler.postDelayed(mSplashRunnable,MINSPLASHTIME);
        }
    }

    @Override
    public void onStop()
    {
        if(gLogLifecycle)
        {
            Log.i(kTag,identityTail()+" onStop");
        }

        super.onStop();

        if(Lifecycle.gActivity!=this) return;
        mLifecycleBuffer.onStop();
        // Voids any pending splash timer, so it can't act while the activity is stopped.
        mSplashRunnable = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if(gLogLifecycle)
        {
            Log.i(kTag,identityTail()+" onWindowFocusChanged");
        }
        super.onWindowFocusChanged(hasFocus);
        if(Lifecycle.gActivity!=this) return;
        mLifecycleBuffer.onWindowFocusChanged(hasFocus);
        mViewManager.onWindowFocusChanged(hasFocus,this.getWindow().getDecorView());
    }

    public void showConsentPreferences()
    {
        Lifecycle.gHandler.post(() -> {
            // Posted to the handler and shown on gActivity; the form's error result is discarded.
            UserMessagingPlatform.showPrivacyOptionsForm(Lifecycle.gActivity, formError -> {
            });
        });
    }

    void startGame()
    {
        // Returns early after destruction. Otherwise it keeps the screen on and starts the game
        // view before clearing mSplashIsCovering. It then marks the precondition met, which
        // enables Back and options forwarding.
        if(mDestroyed) return;

        FatAppAlerts.checkAutohaptic();

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mViewManager.startGameViewController();
        mSplashIsCovering = false;
        updateSplashVisibility();

        mLifecycleBuffer.preconditionMet();
    }

    private void updateSplashVisibility()
    {
        // Works in either order. Example: if the timer fires first, mSplashHasTime becomes false
        // while mSplashIsCovering stays true, so nothing changes. startGame later clears
        // mSplashIsCovering and the splash hides, just once.
        if(mSplashShown)
        {
            if(!mSplashHasTime && !mSplashIsCovering)
            {
                mViewManager.hideSplashScreen();
                mSplashShown = false;
            }
        }
    }

    public void exitGame()
    {
        // Finishes with a cancelled result; if this is the live instance, onDestroy then tears
        // down the shared state.
        setResult(RESULT_CANCELED);
        finish();
    }

}
