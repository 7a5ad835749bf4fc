package com.welletec.notifications;

import android.content.Intent;

/**
 * The small icon of a local notification. There is one, whatever the intent.
 */
public class SmallIcon
{
    public static int chooseFor(Intent intent)
    {
        return R.drawable.fatapp_local_notfn_small_icon;
    }
}
