/*
 * Turns a broadcast into a posted notification when the notification service exists and
 * notifications are enabled, taking id, title, text and channel from the intent's extras. Tapping
 * the notification opens the package's launch activity, which receives the userinfo bundle, tag
 * and game-defined id when the broadcast carried them, and the notification then dismisses itself.
 * Any exception on the way is printed and the broadcast is dropped without a notification.
 */
package com.welletec.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.annotation.Keep;

public class Receiver
        extends
            BroadcastReceiver
{
    @Keep public static final String ID_EXTRA = "com.welletec.notifications.Id";
    @Keep public static final String TITLE_EXTRA = "com.welletec.notifications.Title";
    @Keep public static final String TEXT_EXTRA = "com.welletec.notifications.Text";
    @Keep public static final String CHANNEL_ID_EXTRA = "com.welletec.notifications.ChannelId";
    @Keep public static final String USERINFO_EXTRA = "com.welletec.notifications.UserInfo";
    @Keep public static final String GAME_DEFINED_TAG_EXTRA = "com.welletec.notifications.TagFromGame";
    @Keep public static final String GAME_DEFINED_ID_EXTRA  = "com.welletec.notifications.IdFromGame";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // If either check fails, nothing is posted and nothing is reported.
            if (notificationManager != null && notificationManager.areNotificationsEnabled()) {
                final Resources resources = context.getResources();
                final ApplicationInfo applicationInfo = context.getApplicationInfo();
                final PackageManager packageManager = context.getPackageManager();
                final String packageName = context.getPackageName();

                final Bitmap icon = BitmapFactory.decodeResource(resources, applicationInfo.icon);

                // A missing id defaults to 0, so all id-less broadcasts share one notification
                // slot and one PendingIntent request code, each replacing the last.
                final int id = intent.getIntExtra(ID_EXTRA, 0);
                final CharSequence title = intent.getCharSequenceExtra(TITLE_EXTRA);
                final CharSequence text = intent.getCharSequenceExtra(TEXT_EXTRA);
                final int smallIcon = SmallIcon.chooseFor(intent);
                final String channelId = intent.getStringExtra(CHANNEL_ID_EXTRA);

                final Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                // Each extra is copied only when present, so the launch intent never gains keys
                // the broadcast lacked.
                if (intent.hasExtra(USERINFO_EXTRA)) {
                    final Bundle userInfo = intent.getBundleExtra(USERINFO_EXTRA);
                    launchIntent.putExtra(USERINFO_EXTRA, userInfo);
                }
                if (intent.hasExtra(GAME_DEFINED_TAG_EXTRA)) {
                    final String tag = intent.getStringExtra(GAME_DEFINED_TAG_EXTRA);
                    launchIntent.putExtra(GAME_DEFINED_TAG_EXTRA, tag);
                }
                if (intent.hasExtra(GAME_DEFINED_ID_EXTRA)) {
                    final int gameDefinedId = intent.getIntExtra(GAME_DEFINED_ID_EXTRA, 0);
                    launchIntent.putExtra(GAME_DEFINED_ID_EXTRA, gameDefinedId);
                }

                // The id as request code gives each notification a PendingIntent of its own, so a
                // later broadcast's extras don't replace an earlier one's.
                final PendingIntent pendingActivity =
                    PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // The app icon serves as large icon and the SmallIcon choice as small icon;
                // auto-cancel removes the notification once it is tapped.
                final Notification.Builder builder = new Notification.Builder(context, channelId)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setSmallIcon(smallIcon)
                        .setLargeIcon(icon)
                        .setContentIntent(pendingActivity)
                        .setAutoCancel(true);

                builder.setColor(resources.getColor(R.color.fatapp_local_notfn_color, null));
                // BigTextStyle shows the full text when expanded, where the collapsed content text
                // may be cut to one line.
                builder.setStyle(new Notification.BigTextStyle().bigText(text));

                // Posting under an id already shown replaces that notification instead of adding a
                // second one.
                notificationManager.notify(id, builder.build());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }
}
