/*
 * Wraps a native sound pool behind 1-based ids. Each call passes id minus one as the native index,
 * and indices that the native side generates come back with one added. The native session and
 * players are opened or closed one resource per takeOne or dropOne call, and consecutive open
 * failures are counted toward giving up. Play, pause and stop queue the affected source in a bit
 * set, and a single handler runnable drains that set one source per run under mMessagingMonitor.
 * While resumed, a runnable polls the native side every 20 milliseconds.
 */
package com.welletec.android.library.opensl;

import android.os.SystemClock;

import androidx.annotation.Keep;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.AudioResourcePool;
import com.welletec.android.library.audiostub.SoundPoolInitializer;

import java.util.BitSet;

/**
 * Instances are created by init and registered with the shared audio resource thread. shutdown
 * unregisters them, and gone destroys the native instance that every other method passes along.
 */
public class OpenSLSoundPool extends AudioResourcePool
{

    /**
     * The bits argument is passed straight through as the native samplePairs parameter, and fpdata
     * is handed over unchanged as a long.
     */
    @Keep
    public void bufferData (int id, boolean looping, int bits, long fpdata) { nativeBufferData(mNativeInstance, id - 1, looping, bits, fpdata); }

    @Keep
    public void deleteBuffer (int id) { nativeDeleteBuffer(mNativeInstance, id - 1); }

    @Keep
    public void deleteSource (int id) { nativeDeleteSource(mNativeInstance, id - 1); }

    /**
     * Releases at most one resource per call, starting with the lowest-indexed open player, each
     * close stamped with the current uptime. Only when no player is open is the session closed,
     * mFailed cleared so a later takeOne may retry, and down() invoked. For example, with players
     * 0 and 2 open, three calls close player 0, then player 2, then the session.
     */
    @Override
    public void dropOne () {
        for (int i = 0, n = mPlayerOpen.length; i < n; i++) {
            if (mPlayerOpen[i]) {
                nativeClosePlayer(mNativeInstance, i, SystemClock.uptimeMillis());
                mPlayerOpen[i] = false;
                return;
            }
        }

        if (mSessionOpen) {
            nativeCloseSession(mNativeInstance);
            mSessionOpen = false;
        }

        mFailed = false;
        down();
    }

    /**
     * Native indices are 0-based, so a native index of 0 is returned as id 1. Callers pass this id
     * back to the other methods, which subtract one again.
     */
    @Keep
    public int generateBuffer () { return nativeGenerateBuffer(mNativeInstance) + 1; }

    @Keep
    public int generateSource () { return nativeGenerateSource(mNativeInstance) + 1; }

    @Keep
    public void getPosition (int id, float[] position) { nativeGetPosition(mNativeInstance, id - 1, position); }

    @Keep
    public int getState (int id) { return nativeGetState(mNativeInstance, id - 1); }

    @Override
    public void gone () { nativeDestroy(mNativeInstance); }

    @Keep
    public static Object init (int[] amuseInfo) {
        OpenSLSoundPool pool = new OpenSLSoundPool(amuseInfo);

        FatApp.gAudioResourceThread.addPool(pool);

        return pool;
    }

    /**
     * Every native method takes the handle returned by nativeConstruct as its first argument, and
     * any index it takes is 0-based.
     */
    private static native void nativeBufferData (long nativeInstance, int bufferIndex, boolean loop, int samplePairs, long fpData);

    private static native void nativeClosePlayer (long nativeInstance, int playerIndex, long timestamp);

    private static native void nativeCloseSession (long nativeInstance);

    private static native long nativeConstruct (int maxPlayers, int maxBuffers, int maxActiveSources, int mixingRate);

    private static native void nativeDeleteBuffer (long nativeInstance, int bufferIndex);

    private static native void nativeDeleteSource (long nativeInstance, int sourceIndex);

    private static native void nativeDestroy (long nativeInstance);

    private static native int nativeGenerateBuffer (long nativeInstance);

    private static native int nativeGenerateSource (long nativeInstance);

    private static native void nativeGetPosition (long nativeInstance, int sourceIndex, float[] position);

    private static native int nativeGetState (long nativeInstance, int sourceIndex);

    private static native boolean nativeOpenPlayer (long nativeInstance, int playerIndex);

    private static native boolean nativeOpenSession (long nativeInstance);

    private static native boolean nativePause (long nativeInstance, int sourceIndex);

    private static native void nativePauseAudio (long nativeInstance, long timestamp);

    private static native boolean nativePlay (long nativeInstance, int sourceIndex);

    private static native void nativePoll (long nativeInstance, long timestamp);

    private static native void nativeResumeAudio (long nativeInstance, long timestamp);

    private static native void nativeSetDefault (long nativeInstance, int sourceIndex);

    private static native void nativeSetFX (long nativeInstance, int sourceIndex, float roomSize, float damp, float wet, float dry);

    private static native void nativeSetListener (long nativeInstance, float x, float y, float z);

    private static native void nativeSetLooping (long nativeInstance, int sourceIndex, boolean loop);

    private static native void nativeSetPitch (long nativeInstance, int sourceIndex, float pitch);

    private static native void nativeSetVolume (long nativeInstance, int sourceIndex, float vol);

    private static native void nativeSourceBuffer (long nativeInstance, int sourceIndex, int bufferIndex);

    private static native boolean nativeStop (long nativeInstance, int sourceIndex);

    private static native void nativeUpdateSource (long nativeInstance, int sourceIndex, long timestamp);

    /**
     * Clearing mResume stops the polling chain: the poll that is already scheduled still runs
     * once, but it does not reschedule itself and leaves mPolling false.
     */
    @Override
    public void pause () {
        mResume = false;
        nativePauseAudio(mNativeInstance, SystemClock.uptimeMillis());
    }

    /**
     * The source is queued for a native update only when nativePause reports true. Stop and play
     * follow the same pattern.
     */
    @Keep
    public void pause (int id) {
        int sourceIndex = id - 1;

        if (nativePause(mNativeInstance, sourceIndex)) {
            postSourceUpdate(sourceIndex);
        }
    }

    /**
     * Runs on the handler every kPollingInterval milliseconds while resumed. Native polling is
     * skipped while the session is closed, but the chain keeps rescheduling, so polling starts as
     * soon as takeOne opens the session.
     */
    private void poll () {
        if (mSessionOpen) {
            nativePoll(mNativeInstance, SystemClock.uptimeMillis());
        }

        // Assigns and tests in one step, so mPolling mirrors whether a further poll was posted.
        if ((mPolling = mResume)) {
            mHandler.postDelayed(mPollingRunnable, kPollingInterval);
        }
    }

    /**
     * Marks a source as needing a native update and posts mSourceUpdateRunnable only if none is
     * already queued. Repeated calls for the same or other sources before it runs add no extra
     * messages. With no handler the request is dropped without setting the bit.
     */
    private void postSourceUpdate (int sourceIndex) {
        synchronized (mMessagingMonitor) {
            if (!mSourcePosted.get(sourceIndex)) {
                if (mHandler == null) {
                    return;
                }

                mSourcePosted.set(sourceIndex);

                if (!mAnySourcePosted) {
                    mAnySourcePosted = true;
                    mHandler.post(mSourceUpdateRunnable);
                }
            }
        }
    }

    /**
     * Counterpart of init: expects the object that init returned and unregisters it from the audio
     * resource thread. The cast fails for any other type.
     */
    @Keep
    public static void shutdown (Object instance) {
        FatApp.gAudioResourceThread.removePool((OpenSLSoundPool)instance);
    }

    /**
     * Acquires at most one resource per call: the session first, then the lowest-indexed closed
     * player. A success resets mAttempts, a failure increments it, and the fifth consecutive
     * failure latches mFailed. up() is called once the session and every player are open, or on
     * every call after failure is latched.
     */
    @Override
    public void takeOne () {
        if (!mFailed) {
            if (!mSessionOpen) {
                if (nativeOpenSession(mNativeInstance)) {
                    mSessionOpen = true;
                    mAttempts = 0;
                    return;
                } else {
                    if (++mAttempts == kMaxAttempts) {
                        mFailed = true;
                    }

                    return;
                }
            }

            for (int i = 0, n = mPlayerOpen.length; i < n; i++) {
                if (!mPlayerOpen[i]) {
                    if (nativeOpenPlayer(mNativeInstance, i)) {
                        mPlayerOpen[i] = true;
                        mAttempts = 0;
                        return;
                    } else {
                        if (++mAttempts == kMaxAttempts) {
                            mFailed = true;
                        }

                        return;
                    }
                }
            }

            up();
        } else {
            up();
        }
    }

    /**
     * Handles one queued source per run. It takes the lowest set bit and clears it under the lock,
     * then calls the native update outside the lock, so postSourceUpdate does not wait on it.
     * Because the bit is cleared first, a post for the same source during the native call sets it
     * again and is handled on a rerun. For example, with play(3) then stop(5) before this runs,
     * the first run updates index 2 and reposts; the second updates index 4, finds the set empty
     * and clears mAnySourcePosted.
     */
    private void updatePostedSource () {
        int sourceIndex;

        synchronized (mMessagingMonitor) {
            if ((sourceIndex = mSourcePosted.nextSetBit(0)) < 0) {
                mAnySourcePosted = false;
                return;
            }

            mSourcePosted.clear(sourceIndex);
        }

        nativeUpdateSource(mNativeInstance, sourceIndex, SystemClock.uptimeMillis());

        synchronized (mMessagingMonitor) {
            if (!mSourcePosted.isEmpty()) {
                mHandler.post(mSourceUpdateRunnable);
            } else {
                mAnySourcePosted = false;
            }
        }
    }

    /**
     * mPolling prevents a second polling chain. If resume follows pause before the pending poll
     * runs, that poll sees mResume true and continues the existing chain.
     */
    @Override
    public void resume () {
        mResume = true;
        nativeResumeAudio(mNativeInstance, SystemClock.uptimeMillis());

        if (!mPolling) {
            mPolling = true;
            mHandler.postDelayed(mPollingRunnable, kPollingInterval);
        }
    }

    @Keep
    public void setDefault (int id) { nativeSetDefault(mNativeInstance, id - 1); }

    @Keep
    public void setFX (int id, float roomSize, float damp, float wet, float dry) {
        nativeSetFX(mNativeInstance, id - 1, roomSize, damp, wet, dry);
    }

    @Keep
    public void setListener (float x, float y, float z) { nativeSetListener(mNativeInstance, x, y, z); }

    @Keep
    public void setLooping (int id, boolean loop) { nativeSetLooping(mNativeInstance, id - 1, loop); }

    @Keep
    public void setPitch (int id, float pitch) { nativeSetPitch(mNativeInstance, id - 1, pitch); }

    @Keep
    public void setVolume (int id, float vol) { nativeSetVolume(mNativeInstance, id - 1, vol); }

    /**
     * Both ids are converted to 0-based native indices independently.
     */
    @Keep
    public void sourceBuffer (int sourceId, int bufferId) {
        nativeSourceBuffer(mNativeInstance, sourceId - 1, bufferId - 1);
    }

    @Keep
    public void stop (int id) {
        int sourceIndex = id - 1;
        if (nativeStop(mNativeInstance, sourceIndex)) {
            postSourceUpdate(sourceIndex);
        }
    }

    @Keep
    public void play (int id) {
        int sourceIndex = id - 1;

        if (nativePlay(mNativeInstance, sourceIndex)) {
            postSourceUpdate(sourceIndex);
        }
    }

    /**
     * SoundPoolInitializer parses amuseInfo into limits and format. The native instance is sized
     * by the player, buffer and source capacities, and the bit set and player flags use the same
     * source and player counts, so their indices line up with native ones.
     */
    public OpenSLSoundPool (int[] amuseInfo) {
        SoundPoolInitializer initializer = new SoundPoolInitializer(amuseInfo);
        SoundPoolInitializer.Limits limits = initializer.mLimits;
        SoundPoolInitializer.Format format = initializer.mFormat;

        mNativeInstance = nativeConstruct(
                limits.mPlayerArrayCapacity, limits.mBufferArrayCapacity, limits.mSourceArrayCapacity,
                format.mSampleRateInHz);
        mPollingRunnable = new Runnable() {
            @Override
            public void run () {
                poll();
            }
        };
        mSourcePosted = new BitSet(limits.mSourceArrayCapacity);
        mSourceUpdateRunnable = new Runnable() {
            @Override
            public void run () {
                updatePostedSource();
            }
        };
        mPlayerOpen = new boolean[limits.mPlayerArrayCapacity];
    }

    /**
     * Consecutive open failures after which takeOne stops trying until dropOne clears mFailed.
     */
    private static final int kMaxAttempts = 5;
    /**
     * Milliseconds between polls, as passed to postDelayed.
     */
    private static final int kPollingInterval = 20;

    private final long mNativeInstance; // Handle to the native pool.
    /**
     * Posted by resume and by poll to run poll on the handler.
     */
    private final Runnable mPollingRunnable;
    private final BitSet mSourcePosted; // Sources waiting for a native update.
    /**
     * Queued at most once at a time, guarded by mAnySourcePosted.
     */
    private final Runnable mSourceUpdateRunnable;
    private final boolean[] mPlayerOpen; // Which native players are currently open.
    private boolean mAnySourcePosted; // True while a source update is queued on the handler.
    /**
     * Consecutive failed session or player opens; any successful open resets it to zero.
     */
    private int mAttempts;
    /**
     * Latched by takeOne after kMaxAttempts consecutive failures and cleared only by dropOne.
     */
    private boolean mFailed;
    private boolean mPolling; // GATING: When true, a poll is scheduled.
    private boolean mResume; // Once false, no further poll is scheduled.
    private boolean mSessionOpen; // Once true, the native session is open.

} // OpenSLSoundPool
