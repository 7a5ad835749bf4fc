package com.welletec.fatappframework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.splashscreen.SplashScreen;

import com.welletec.android.library.MainActivity;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.IntentBuffer;

//=============================================================================================================
// Launcher activity: shows the splash screen until the main activity is ready to draw.
//=============================================================================================================
public class LauncherActivity extends Activity
{
	static boolean mOneTimeInit;
	// The launcher intent's data, passed on by the main activity's onStart, which then clears it.
	public static Uri newIntentData;

	//-----------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		{
			SplashScreen.installSplashScreen(this);
			View content = findViewById(android.R.id.content);
			
			// attach this to the view
			content.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener()
					{
						@Override
						public boolean onPreDraw()
						{
							// Engine not ready to draw (yet)
							if (!MainActivity.mReadyToDraw)
								return(false);
							
							// Unregister the callback, then close the launcher
							content.getViewTreeObserver().removeOnPreDrawListener(this);
							finish();
							return(false);
						}
					}
				);
		}
		
		// process intent
		IntentBuffer wLauncherIntent = Lifecycle.gLauncherIntent;
		if ((wLauncherIntent.mIntent = getIntent()) != null)
		{
			newIntentData = wLauncherIntent.mIntent.getData();
			for (Runnable wResponder : wLauncherIntent.mResponders)
				wResponder.run();
		}
		if (isTaskRoot())
		{
			Intent wIntent = new Intent();
			wIntent.setComponent(FatApp.mainActivityName);
			wIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(wIntent);
		}
	}
}
