/*
 * Static entry points, kept by @Keep, whose class MainActivity hands to
 * Gateway.nativeActivityCreate. They reach Android services through the current activity.
 * openMarket and openURL start activities later via Gateway.queueEvent, while the notification,
 * language and package calls act at once. postRenderingInitialisedOnMainThread sends success and
 * failure through different game-thread scheduling calls before reporting the result to Gateway.
 */
package com.welletec.android.library;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.Keep;

import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.notifications.LocalNotification;

import java.util.Locale;

@Keep
class NativeGateway
{
	public static void cancelAllLocalNotifications()
	{
		LocalNotification.cancelAll(Gateway.getActivity().getApplicationContext());
	}

	public static String getCurrentLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	public static boolean isAppInstalled(String identifier)
    {
    	PackageManager pm = Lifecycle.gActivity.getPackageManager();
		// An app counts as installed only if it has a launch intent, so an installed package
		// without a launcher entry reports false.
		Intent intent = pm.getLaunchIntentForPackage(identifier);

        return intent != null;
    }

	public static void openMarket(String url)
	{
		Gateway.queueEvent(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			Gateway.getActivity().startActivity(intent);
        });
	}

    public static void openURL(String url)
    {
		Gateway.queueEvent(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Wrapped in a chooser titled webPage so the user can pick the app that opens the
            // link.
            Gateway.getActivity().startActivity(Intent.createChooser(intent, "webPage"));
        });
    }

    public static void postRenderingInitialisedOnMainThread(boolean success)
    {
        if(success)
        {
            FatApp.gGameThread.runOnMainThreadIfReadyStatePersists(()->{
                Gateway.mainThreadOnInitialisation(true);
            });
        }
        else
        {
            FatApp.gGameThread.runOnMainThreadUnlessReadyStatePersists(()->Gateway.mainThreadOnInitialisation(false));
        }
    }

	public static void queueLocalNotification(int unixtime,String message,int seconds_from_now,int flags)
	{
		// Each notification is scheduled with the fixed string untitled, passing both the absolute
		// time and the relative seconds.
		LocalNotification.schedule(Gateway.getActivity().getApplicationContext(), "untitled", unixtime, message, seconds_from_now, flags);
	}

	public static void registerLocalNotifications()
	{
		LocalNotification.register(Gateway.getActivity(), MainActivity.notificationRequestCode);
	}

	public static void requestToExit(boolean showConfirmation)
	{
		// With confirmation, RequestExitConfirmation takes over. Otherwise the home screen is
		// brought forward, which leaves this task in the background rather than finishing the
		// activity.
		if (showConfirmation)
		{
			RequestExitConfirmation.askForConfirmation();
		}
		else
		{
            Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Gateway.getActivity().startActivity(home);
		}
	}


}
