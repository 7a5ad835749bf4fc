/*
 * Turns a broadcast into a status-bar notification. The title is the app's app_name string, the
 * body comes from the bodyText extra, and a tap launches the app's launch activity with the Tag
 * and optional notificationId extras. Any exception along the way is caught and printed, so a bad
 * intent or a missing resource shows no notification.
 */
package com.welletec.android.library;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welletec.android.framework.fatapplocalnotification.R;

public class LocalNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
			final Resources resources = context.getResources();
			final PackageManager pmgr = context.getPackageManager();
			final String pkg = context.getPackageName();
			// getIdentifier returns 0 when the resource is absent. getText on that id then throws,
			// and the catch below skips the notification.
			final int icon = resources.getIdentifier("icon", "drawable",pkg);
			final int applbl = resources.getIdentifier("app_name", "string",pkg);
			Bitmap largeBitmap = BitmapFactory.decodeResource(resources, icon); 
			CharSequence contentTitle = resources.getText(applbl);
			String tag = intent.getStringExtra("Tag"); 
			CharSequence contentBody = intent.getCharSequenceExtra("bodyText");
			final Intent notificationIntent = pmgr.getLaunchIntentForPackage(pkg);
			// A missing Tag is sent as the literal string nil, so the launched activity always
			// finds the extra.
			notificationIntent.putExtra("LNTag",tag == null ? "nil" : tag);
			// getExtras is null for an intent with no extras, which throws here and is caught like
			// the other failures.
			if(intent.getExtras().containsKey("notificationId")) {
				notificationIntent.putExtra("notificationId",Integer.valueOf(intent.getIntExtra("notificationId",0)));
			}
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
			// extras, so only the latest tag and id reach the activity.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.BigTextStyle statusBarStyle = new NotificationCompat.BigTextStyle().bigText(contentBody); 
			Notification notification = new NotificationCompat.Builder(context) 
    			.setContentTitle(contentTitle)
    			.setContentText(contentBody)
      		.setSmallIcon(R.drawable.ic_stat_notification)
    			.setLargeIcon(largeBitmap)
    			.setContentIntent(contentIntent)
    			.setPriority(Notification.PRIORITY_LOW)
    			.setAutoCancel(true)
    			.setStyle(statusBarStyle) 
    			.build();
 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				setNotificationColor(resources, notification);
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				setNotificationColorTheme(resources, notification);

			// A fixed id of 0 makes each new notification replace the previous one instead of
			// stacking.
			mgr.notify(0,notification);

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	//Notification color setters for the different API levels
	private void setNotificationColor(Resources resources, Notification notification) {
		notification.color = resources.getColor(R.color.local_notfn_color);
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void setNotificationColorTheme(Resources resources, Notification notification) {
		notification.color = resources.getColor(R.color.local_notfn_color, null);
	}
}
