package com.welletec.notifications;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules local notifications as alarms whose broadcasts reach Receiver, and reads back what
 * Receiver puts on the launch intent. The ids of scheduled alarms are kept in preferences, so
 * cancelAll finds them in a later launch.
 */
public class LocalNotification
{
    private static final String CHANNEL_ID = "com.welletec.notifications.Local";
    private static final String PREFERENCES = "com.welletec.notifications";
    private static final String IDS_KEY = "ids";
    private static final String NEXT_ID_KEY = "nextId";

    /**
     * Asks for the notification permission where the SDK needs it, and makes the channel.
     */
    public static void register(Activity activity, int requestCode)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, requestCode);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    activity.getString(com.welletec.android.quarterback16.R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            activity.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * Sets an alarm that posts message secondsFromNow seconds from now. A tap hands tag and
     * unixtime (as the id) back through the launch intent.
     */
    public static void schedule(Context context, String tag, int unixtime, String message, int secondsFromNow, int flags)
    {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        final int id = preferences.getInt(NEXT_ID_KEY, 1);
        final Set<String> ids = new HashSet<>(preferences.getStringSet(IDS_KEY, new HashSet<String>()));
        ids.add(Integer.toString(id));
        preferences.edit().putInt(NEXT_ID_KEY, id + 1).putStringSet(IDS_KEY, ids).apply();

        final Intent intent = new Intent(context, Receiver.class)
                .putExtra(Receiver.ID_EXTRA, id)
                .putExtra(Receiver.TITLE_EXTRA, context.getString(com.welletec.android.quarterback16.R.string.app_name))
                .putExtra(Receiver.TEXT_EXTRA, message)
                .putExtra(Receiver.CHANNEL_ID_EXTRA, CHANNEL_ID)
                .putExtra(Receiver.GAME_DEFINED_TAG_EXTRA, tag)
                .putExtra(Receiver.GAME_DEFINED_ID_EXTRA, unixtime);
        // The id as request code keeps each alarm's PendingIntent apart.
        final PendingIntent broadcast = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        context.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + secondsFromNow * 1000L, broadcast);
    }

    /**
     * Cancels every alarm scheduled here, in this launch or an earlier one, and every notification
     * shown.
     */
    public static void cancelAll(Context context)
    {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        for (String id : preferences.getStringSet(IDS_KEY, new HashSet<String>())) {
            final PendingIntent broadcast = PendingIntent.getBroadcast(context, Integer.parseInt(id),
                    new Intent(context, Receiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (broadcast != null) {
                alarmManager.cancel(broadcast);
                broadcast.cancel();
            }
        }
        preferences.edit().remove(IDS_KEY).apply();
        context.getSystemService(NotificationManager.class).cancelAll();
    }

    /**
     * The tag of the notification that launched the intent, or null.
     */
    public static String readTag(Intent intent)
    {
        return intent.getStringExtra(Receiver.GAME_DEFINED_TAG_EXTRA);
    }

    /**
     * The game's id of the notification that launched the intent, or null if it has none.
     */
    public static String readNotificationId(Intent intent)
    {
        return intent.hasExtra(Receiver.GAME_DEFINED_ID_EXTRA) ? Integer.toString(intent.getIntExtra(Receiver.GAME_DEFINED_ID_EXTRA, 0)) : null;
    }
}
