/*
 * Owns the one music pool reachable through gResourcePool. init builds it from limits read out of
 * the given int array and registers it with the audio resource thread. shutdown unregisters the
 * pool and clears the field, and does nothing when no pool exists.
 */
package com.welletec.android.library;

import androidx.annotation.Keep;

import com.welletec.android.library.androidmedia.MediaPlayerPool;
import com.welletec.android.library.audiostub.MusicPoolInitializer;
import com.welletec.android.library.audiostub.MusicResourcePool;

public final class MusicInterface
{
    public static MusicResourcePool gResourcePool;

    @Keep
    public static void init(int[] arrayData)
    {
        MusicPoolInitializer initializer = new MusicPoolInitializer(arrayData);
        gResourcePool = new MediaPlayerPool(initializer.mLimits);
        FatApp.gAudioResourceThread.addPool(gResourcePool);
    }

    @Keep
    public static void shutdown()
    {
        if (gResourcePool!=null)
        {
            FatApp.gAudioResourceThread.removePool(gResourcePool);
            gResourcePool = null;
        }
    }
}
