/*
 * A full-screen FrameLayout that stacks a GL view and a VideoView, shows a splash layout and a
 * debugger notice over them on request, and keeps the system bars hidden. The constructor lets the
 * window draw behind the system bars, using the old flags below API 30 (R) and
 * setDecorFitsSystemWindows(false) from R on. The inner CoverScreenManager counts splash requests:
 * the first show inflates the splash and starts immersive mode, and the matching last hide removes
 * it. Below R, mJellyBeanImmersive and mHasFocus are shared by the listener, the delayed runnable
 * and the host's focus and resume callbacks, which re-hide the bars once focus is back.
 * Orientation tasks run only when the orientation value really changes.
 */
package com.welletec.android.library.viewmanager;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.TextView;
import android.widget.VideoView;

import com.welletec.android.library.MainActivity;
import com.welletec.android.quarterback16.R;
import com.welletec.fatapptrunk.Lifecycle;

import java.util.ArrayList;

public class ViewManager extends android.widget.FrameLayout {

	private static final String kTag = "ViewManager";

	/**
	 * Last seen Configuration.orientation, starting from the constructor's configuration;
	 * onConfigurationChanged compares against it.
	 */
	protected int					mOrientation;
	
	/**
	 * Below R, re-hides the bars only after a splash has started immersive mode and while the
	 * window has focus.
	 */
	public void onActivityResume(View rootView) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&  mJellyBeanImmersive && mHasFocus) {
			hideJellyBeanSystemBars(rootView);
		}
	}

	public View getContentView() {
		// The layout itself is the content root handed to the activity.
		return this;
	}

	public final MainActivity	mActivity;
	private GLView             mGLView;

	// Instrumentation flags:
	private static final boolean kLogCoverScreenTiming = true;
	private static final boolean kLogOrientationActivity = true;
	
    /**
     * Written only by onWindowFocusChanged and read by the delayed runnable, so bars are not
     * re-hidden while the window lacks focus.
     */
    private boolean mHasFocus;
    /**
     * Set by initJellyBeanImmersiveMode and never cleared in this class, so once set it stays set.
     */
    private boolean mJellyBeanImmersive;

	private static void initJellyBeanStableLayout(View rootView) {
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

	private void hideJellyBeanSystemBars(View rootView) {
        if (!rootView.isAttachedToWindow()) return;

		rootView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN);
		// The second call sets the same flags plus IMMERSIVE_STICKY and replaces the first, so the
		// state left in place is sticky immersive: a swipe shows the bars for a moment.
		rootView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@TargetApi(Build.VERSION_CODES.R)
	private void initRImmersiveMode() {
        WindowInsetsController ctrl = mActivity.getWindow().getDecorView().getWindowInsetsController();
        // When no controller is returned, nothing is hidden.
        if (ctrl != null) {
            // With this behaviour a swipe shows the bars briefly and the system hides them again,
            // so this path needs no visibility listener.
            ctrl.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            ctrl.hide(WindowInsets.Type.systemBars());
        }
	}

	private void initJellyBeanImmersiveMode() {
        final MainActivity activity = mActivity;
		final View rootView = activity.getWindow().getDecorView();
		// Runs after a delay, so it checks again that the activity still exists before touching
		// the decor view.
		final Runnable setDelayedJellyBeanImmersive = new Runnable() {
			@Override
			public void run() {
				if (activity.isDestroyed()) {
					return;
				}

				if (mHasFocus) {
					hideJellyBeanSystemBars(rootView);
				}
			}
		};

        // Set before the first hide so that focus and resume callbacks re-hide the bars from here
        // on.
        mJellyBeanImmersive = true;

		hideJellyBeanSystemBars(rootView);
		// Each call installs a new listener, replacing any earlier one on the decor view, since
		// every splash cycle that starts from zero calls this again.
		rootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if (activity.isDestroyed()) {
					return;
				}

				// Bars came back: hide them again after a short delay
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					// One runnable is posted each time the bars reappear; the 500 ms delay comes
					// from kHideJellyBeanSystemUIDelay.
					Lifecycle.gHandler.postDelayed(setDelayedJellyBeanImmersive, kHideJellyBeanSystemUIDelay);
				}
			}
		});
	}

	static void startJellyBeanImmersiveMode(ViewManager viewManager) {
		viewManager.initJellyBeanImmersiveMode();
	}

	static void startRImmersiveMode(ViewManager viewManager) {
		viewManager.initRImmersiveMode();
	}

    public void hideSplashScreen() {
        mCoverManager.decRequest();
    }

    public void showSplashScreen() {
        mCoverManager.incRequest();
    }

    /**
     * Children are added in order, GL view first and then video, so the video view sits later in
     * the drawing order.
     */
    public ViewManager(final MainActivity activity, Configuration configuration) {
        super(activity);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			initJellyBeanStableLayout(activity.getWindow().getDecorView());
		} else {
			activity.getWindow().setDecorFitsSystemWindows(false);
		}

		// Seeds the comparison, so a first configuration change with the same orientation runs no
		// tasks.
		mOrientation = configuration.orientation;

        mActivity = activity;
 
		mCoverManager = new CoverScreenManager();

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mGLView = new GLView(activity);
		addView(mGLView);

		mVideoView = new VideoView(activity);
		// Places the video surface above the window itself, so it draws over every other view
		// here, including the splash.
		mVideoView.setZOrderOnTop(true);
		addView(mVideoView);
    }

	public void discardGameView() {
		if (mGLView != null) {
			removeView(mGLView);
			mGLView = null;
		}
	}


	public void startGameViewController() {
		GameViewController gameViewController = new GameViewController(mActivity, mGLView);
		mActivity.mLifecycleMultiActor.addActor(gameViewController);
	}

    /**
     * Callers append tasks here; they run in insertion order on each real orientation change.
     */
    public ArrayList<Runnable> mOrientationChangeTasks = new ArrayList<Runnable>();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (kLogOrientationActivity) {
            Log.i(kTag,"orientation change " + newConfig.orientation);
        }
        // Example: going from portrait (1) to landscape (2) runs every task once, and a second
        // change that reports 2 again runs none.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;

            for (Runnable task : mOrientationChangeTasks) {
                task.run();
            }
        }
    }

	public void showDelayForNativeDebuggerMessage() {
		mCoverManager.showNativeDebuggerMessage();
	}

	public void hideDelayForNativeDebuggerMessage() {
		mCoverManager.hideNativeDebuggerMessage();
	}

	private final CoverScreenManager mCoverManager;
	private VideoView mVideoView;

	/**
	 * Delay in milliseconds before the bars are hidden again.
	 */
	private static final int kHideJellyBeanSystemUIDelay = 500;

	/**
	 * Holds the splash request count and the single debugger message view. Both are used only
	 * through ViewManager's public show and hide methods.
	 */
	private class CoverScreenManager {
		public void incRequest() {
			// Post-increment, so only the step from 0 to 1 adds the splash. Example: show, show,
			// hide leaves the count at 1 and the splash stays up; a second hide removes it.
			if (mRequestCount++ == 0) {
				Log.i(kTag, "showCover action");

				// attachToRoot is true, so the inflated layout becomes the last child of this
				// view.
				LayoutInflater.from(mActivity.getBaseContext()).inflate(R.layout.welletec_splash_view, ViewManager.this, true);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
					startJellyBeanImmersiveMode(ViewManager.this);
				} else {
					startRImmersiveMode(ViewManager.this);
				}
			}
		}
		private int mRequestCount;

		public void decRequest() {
			// Pre-decrement. A hide with no matching show drives the count to -1, so the next show
			// reaches only 0 and adds no splash.
			if (--mRequestCount == 0) {
				Log.i(kTag, "hideCover action");
				// removeView only removes direct children, so this relies on the view with that id
				// being the inflated layout's root. The null check covers the case where the
				// layout is not present.
				View splashView = findViewById(R.id.SplashScreen);
				if (splashView != null) {
					removeView(splashView);
				}
			}
		}

		private View mNativeDebuggerMessageView;

		public void showNativeDebuggerMessage() {
			// Only one notice exists at a time; a repeated show does nothing until hide clears the
			// field.
			if (mNativeDebuggerMessageView == null) {
				TextView textView = new TextView(mActivity);
				textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				textView.setBackgroundColor(Color.RED);
				textView.setTextColor(Color.WHITE);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
				textView.setText("5 second delay for native debugger to connect...");
				addView(textView);
				mNativeDebuggerMessageView = textView;
			}
		}

		public void hideNativeDebuggerMessage() {
			if (mNativeDebuggerMessageView != null) {
				removeView(mNativeDebuggerMessageView);
				mNativeDebuggerMessageView = null;
			}
		}

	    public CoverScreenManager() {
        }
	}

    public void onWindowFocusChanged(boolean hasFocus, View rootView) {
		// Recorded before the check so the delayed runnable sees the latest focus state.
		mHasFocus = hasFocus;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && mJellyBeanImmersive && hasFocus) {
			hideJellyBeanSystemBars(rootView);
        }
    }
}
