/*
 * Sets up process-wide state when the application starts and keeps stray activities from running
 * before the main one. It stores the application context and a main-looper Handler in Lifecycle
 * statics. It then takes as the main activity the first activity whose manifest metadata flags it.
 * A lifecycle callback finishes, with RESULT_CANCELED, each created activity that is neither the
 * main activity nor a LauncherActivity. Once the main activity is created, the callback removes
 * itself.
 */
package com.welletec.fatappframework;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.welletec.fatapptrunk.Lifecycle;

public class FatApp extends Application {

    static ComponentName mainActivityName;

    @Override
    public void onCreate() {

        super.onCreate();
        // Both statics are set before the callback is registered, so they are in place for every
        // activity this process creates.
        Lifecycle.gApplicationContext = getApplicationContext();
        Lifecycle.gHandler = new Handler(Looper.getMainLooper());
        try {
            PackageManager packageManager = getPackageManager();
            // The main activity is the first one whose metadata sets com.welletec.activity.MAIN to
            // true. If none does, mainActivityName stays null and no activity matches below.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            for(ActivityInfo ai : packageInfo.activities) {
                if(ai.metaData != null && ai.metaData.getBoolean("com.welletec.activity.MAIN", false)) {
                    mainActivityName = new ComponentName(ai.packageName, ai.name);
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the search is skipped and mainActivityName stays
            // null.
            e.printStackTrace();
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {

                final ActivityLifecycleCallbacks thiz = this;
                // When mainActivityName is null this never matches, so the callback stays
                // registered and every later activity except LauncherActivity is finished.
                if(activity.getComponentName().equals(mainActivityName)) {
                    // Removal is posted to the main looper, so it runs after the current callback
                    // dispatch rather than during it.
                    new Handler(Looper.getMainLooper()).post( () -> {
                        unregisterActivityLifecycleCallbacks(thiz);
                    } );
                } else {
                    if(!(activity instanceof LauncherActivity)) {
                        Log.i("FatApp", "finishing revived " + activity.getClass().getName());
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                    }
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }
}
