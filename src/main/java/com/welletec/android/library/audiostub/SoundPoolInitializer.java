/*
 * Unpacks one integer array into sound pool limits and format. Indices 0, 1 and 2 give the player,
 * buffer and source array capacities, and index 3 the sample rate in hertz, so the array needs at
 * least four entries.
 */
package com.welletec.android.library.audiostub;

public class SoundPoolInitializer {
    public final Limits mLimits;
    public final Format mFormat;

    public SoundPoolInitializer(int[] amuseInfo) {
        mLimits = new Limits(amuseInfo);
        mFormat = new Format(amuseInfo);
    }

    public static class Format {
        public final int mSampleRateInHz;

        Format(int[] amuseInfo) {
            mSampleRateInHz = amuseInfo[3];
        }
    }

    public static class Limits {
        public final int mBufferArrayCapacity;
        public final int mPlayerArrayCapacity;
        public final int mSourceArrayCapacity;

        Limits(int[] amuseInfo) {
            mPlayerArrayCapacity = amuseInfo[0];
            mBufferArrayCapacity = amuseInfo[1];
            mSourceArrayCapacity = amuseInfo[2];
        }
    }
}
