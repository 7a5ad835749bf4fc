/*
 * Unpacks an integer array into music pool limits: index 0 is the player array capacity and index
 * 1 the track array capacity, so the array needs at least two entries.
 */
package com.welletec.android.library.audiostub;

public class MusicPoolInitializer {
    public final Limits mLimits;

    public MusicPoolInitializer(int[] amuseInfo) {
        mLimits = new Limits(amuseInfo);
    }

    public static class Limits {
        public final int mPlayerArrayCapacity;
        public final int mTrackArrayCapacity;

        Limits(int[] amuseInfo) {
            mPlayerArrayCapacity = amuseInfo[0];
            mTrackArrayCapacity = amuseInfo[1];
        }
    }
}
