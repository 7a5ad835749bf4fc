/*
 * Plays a video, taken from the app cache or else from a bundled raw resource, into a
 * SurfaceTexture built on a caller's GL texture, and releases the player across onStop and
 * onStart. Public calls record the wanted readiness, Uri and restart flag in a shared newest
 * packet under mEventMonitor. The first caller that finds no packet in progress copies it into the
 * acknowledged packet and runs ConsumePacket itself, which feeds the Driver and loops until the
 * newest request has been applied. The Driver owns the MediaPlayer and its prepare, seek and start
 * states behind its own monitor. RenderUpdate latches frames into the texture.
 */
package com.welletec.android.library;

import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class VideoPlayer extends DefaultLifecycleActor implements
        SurfaceTexture.OnFrameAvailableListener
{
    /**
     * True when a cache file or a bundled raw resource exists for the name; the contents are not
     * read.
     */
    public static boolean CanPlayVideo(String filename) {
        return getPrioritisedURI(filename) != null;
    }

    /**
     * Streams the whole resolved file through CRC32 in 1024-byte chunks. getValue's unsigned
     * 32-bit result is cast to int to match the signed argument, so a CRC of 0xFFFFFFFF must be
     * passed as -1. A missing file, a null stream or an IOException yields false.
     */
    public static boolean CanPlayVideoWithCRC(String filename, int crc) {
        boolean matched = false;
        Uri uri = getPrioritisedURI(filename);
        if (uri != null) {
            try {
                InputStream strm = Lifecycle.gApplicationContext.getContentResolver().openInputStream(uri);
                if (strm != null) {
                    byte[] buf = new byte[1024];
                    CRC32 crc32 = new CRC32();
                    try {
                        int len;
                        do {
                            len = strm.read(buf);
                            if (len > 0) {
                                crc32.update(buf, 0, len);
                            }
                        } while (len >= 0);
                        matched = (crc == (int)crc32.getValue());
                    } finally {
                        strm.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return matched;
    }

    /**
     * Registration in Lifecycle.gActors is posted to Lifecycle.gHandler, so it runs later on that
     * handler's thread rather than inside the constructor.
     */
    public VideoPlayer() {
        Lifecycle.gHandler.post(new Runnable() {
            @Override
            public void run() {
                Lifecycle.gActors.addActor(VideoPlayer.this);
            }
        });
    }

    /**
     * Wraps the caller's GL texture so the player can draw into it. If the activity is already
     * started, READY is offered without waiting; otherwise onStart offers it later.
     */
    public void CreateSurface(int textureID) {
        SurfaceTexture texture = new SurfaceTexture(textureID);
        Surface surface = new Surface(texture);
        texture.setOnFrameAvailableListener(this);

        boolean consume;
        synchronized (mEventMonitor) {
            mTexture = texture;
            mSurface = surface;
            consume = mActivityStarted && !OfferPacketWithReadiness(true, false);
        }

        // ConsumePacket runs after mEventMonitor is released because it takes mDriverMonitor first
        // and mEventMonitor second; holding them in the opposite order could deadlock.
        if (consume) {
            ConsumePacket();
        }
    }

    /**
     * Becomes true when playback reaches its end or the driver handles a stop. A PlayVideo that
     * finds a file clears it through the reset flag.
     */
    public boolean IsComplete() {
        return mDriver.IsComplete();
    }

    /**
     * Resolves the file, which gives null when neither the cache nor the bundle has it. A non-null
     * Uri carries a reset, so playback restarts at position 0. If another thread is consuming,
     * this call waits until that consumer is idle; otherwise it applies the request itself. While
     * READY, a null Uri makes the driver stop.
     */
    public void PlayVideo(String filename) {
        boolean consume;
        Uri uri = getPrioritisedURI(filename);
        synchronized (mEventMonitor) {
            consume = !OfferPacketWithUri(uri, true);
        }

        if (consume) {
            ConsumePacket();
        }
    }

    /**
     * Stopping first drops the Uri. By the time ReleaseSurface frees the Surface, its NOT_READY
     * packet has been applied.
     */
    public void Release() {
        StopVideo();
        ReleaseSurface();
    }

    /**
     * The texture and surface are unpublished first so RenderUpdate and onFrameAvailable stop
     * touching them. When started, NOT_READY is offered with waiting allowed, so the driver has
     * released its MediaPlayer before the Surface and SurfaceTexture are released at the end.
     */
    public void ReleaseSurface() {
        if (mSurface == null) {
            return;
        }

        boolean consume;
        SurfaceTexture texture = mTexture;
        Surface surface = mSurface;

        synchronized (mEventMonitor) {
            mTexture = null;
            mSurface = null;
            mFrameAvailable = false;
            consume = mActivityStarted && !OfferPacketWithReadiness(false, true);
        }

        // The unlocked latch is reset as well, so RenderUpdate on a later surface waits for that
        // surface's first frame.
        mFrameAvailableCopy = false;

        if (consume) {
            ConsumePacket();
        }

        surface.release();
        texture.release();
    }

    /**
     * Returns null until a frame has arrived on the current texture. After that the result is
     * latched in mFrameAvailableCopy, so later calls skip the monitor. updateTexImage needs the
     * texture's GL context current on the calling thread. The same 16-float array is returned and
     * overwritten on every call.
     */
    public float[] RenderUpdate() {
        if (mTexture == null) {
            return null;
        }

        if (!mFrameAvailableCopy) {
            synchronized (mEventMonitor) {
                if (!mFrameAvailable) {
                    return null;
                }
                mFrameAvailableCopy = true;
            }
        }

        mTexture.updateTexImage();
        mTexture.getTransformMatrix(mTransformMatrix);
        return mTransformMatrix;
    }

    /**
     * Does nothing when no Uri is requested. Otherwise it offers a null Uri without reset or
     * waiting; applied while READY, the driver stops and marks playback complete.
     */
    public void StopVideo() {
        boolean consume;
        synchronized (mEventMonitor) {
            if (mNewestInputPacket.mUri == null) {
                consume = false;
            } else {
                consume = !OfferPacketWithUri(null, false);
            }
        }

        if (consume) {
            ConsumePacket();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mEventMonitor) {
            if (mTexture != null) {
                mFrameAvailable = true;
            }
        }
    }

    @Override
    public void onStart() {
        boolean consume;
        synchronized (mEventMonitor) {
            if (mActivityStarted) {
                consume = false;
            } else {
                mActivityStarted = true;
                consume = mSurface != null && !OfferPacketWithReadiness(true, false);
            }
        }

        if (consume) {
            ConsumePacket();
        }
    }

    @Override
    public void onStop() {
        boolean consume;
        synchronized (mEventMonitor) {
            if (!mActivityStarted) {
                consume = false;
            } else {
                mActivityStarted = false;
                consume = mSurface != null && !OfferPacketWithReadiness(false, false);
            }
        }

        if (consume) {
            ConsumePacket();
        }
    }

    /**
     * For example "Intro.mp4" maps to raw resource "embeddedremotedata_intro"; getIdentifier
     * returns 0 when it is absent, which gives null. The name must contain a '.', because
     * lastIndexOf returns -1 otherwise and substring throws.
     */
    private static Uri getBundleURI(String filename) {
        String resource = "EmbeddedRemoteData_" + filename.substring(0, filename.lastIndexOf('.'));
        int id = Lifecycle.gApplicationContext.getResources().getIdentifier(
                resource.toLowerCase(), "raw", Lifecycle.gApplicationContext.getPackageName()
        );
        return id != 0 ? Uri.parse("android.resource://" + Lifecycle.gApplicationContext.getPackageName() + "/raw/" + id) : null;
    }

    /**
     * A directory with the prefixed name does not count, only a regular file.
     */
    private static Uri getCacheURI(String filename) {
        String dir = Lifecycle.gApplicationContext.getCacheDir().getAbsolutePath();
        String filepath = dir + "/_crossPromo_" + filename;
        File file = new File(filepath);
        return (file.exists() && file.isFile()) ? Uri.fromFile(file) : null;
    }

    /**
     * A cached copy wins over the bundled resource; null when neither exists.
     */
    private static Uri getPrioritisedURI(String filename) {
        Uri cacheURI = getCacheURI(filename);
        return cacheURI != null ? cacheURI : getBundleURI(filename);
    }

    //----
    // Requested readiness state, video uri and restart flag, handed from the callers to the driver
    private static class InputPacket {
        /**
         * UNSPECIFIED occurs only in the acknowledged packet and means no thread is applying a
         * packet.
         */
        static final int UNSPECIFIED = 0;
        static final int NOT_READY = 1;
        static final int READY = 2;

        int mState;
        Uri mUri;
        /**
         * Stays set in the newest packet until a consumer takes it, so a restart is not lost when
         * later offers overwrite state or Uri.
         */
        boolean mReset;

        InputPacket(int state) {
            mState = state;
        }
    }

    /**
     * READY is offered only while this is true and a surface exists.
     */
    private boolean mActivityStarted;
    private SurfaceTexture mTexture;
    private Surface mSurface;

    /**
     * Set under mEventMonitor by onFrameAvailable; mFrameAvailableCopy is RenderUpdate's unlocked
     * latch of it.
     */
    private boolean mFrameAvailable;
    private boolean mFrameAvailableCopy;

    /**
     * Guards both packets, mWaiting, mActivityStarted and the texture and surface fields;
     * producers wait on it while a consumer is busy.
     */
    private final Object mEventMonitor = new Object();
    /**
     * May be overwritten many times while a consumer works; the acknowledged packet is the one
     * being applied.
     */
    private final InputPacket mNewestInputPacket = new InputPacket(InputPacket.NOT_READY);
    private final InputPacket mAcknowledgedInputPacket = new InputPacket(InputPacket.UNSPECIFIED);

    /**
     * Held for a whole ConsumePacket run, so only one thread drives the Driver at a time.
     */
    private final Object mDriverMonitor = new Object();
    private final Driver mDriver = new Driver();
    private float[] mTransformMatrix = new float[16];

    /**
     * Counts producers blocked in OfferPacket, so ConsumePacket calls notifyAll only when someone
     * waits.
     */
    private int mWaiting;

    /**
     * Applies the acknowledged packet, then compares it with the newest. A change in state or Uri,
     * or a pending reset, becomes the next acknowledged packet and the loop repeats. Otherwise the
     * acknowledged packet returns to UNSPECIFIED, letting the next producer consume for itself.
     * Example: READY with a null Uri calls Stop; if PlayVideo meanwhile set a Uri with reset, the
     * next pass calls Play(surface, uri, true).
     */
    private void ConsumePacket() {
        synchronized (mDriverMonitor) {
            for (;;) {
                final int acknowledgedState = mAcknowledgedInputPacket.mState;
                final Uri acknowledgedUri = mAcknowledgedInputPacket.mUri;
                final boolean acknowledgedReset = mAcknowledgedInputPacket.mReset;

                switch (acknowledgedState) {
                    case InputPacket.UNSPECIFIED:
                        break;
                    case InputPacket.NOT_READY:
                        mDriver.NotReady(acknowledgedReset);
                        break;
                    case InputPacket.READY:
                        // READY without a Uri means nothing should play.
                        if (acknowledgedUri == null) {
                            mDriver.Stop();
                        } else {
                            mDriver.Play(mSurface, acknowledgedUri, acknowledgedReset);
                        }
                        break;
                }

                synchronized (mEventMonitor) {
                    final int newestState = mNewestInputPacket.mState;
                    final Uri newestUri = mNewestInputPacket.mUri;
                    final boolean newestReset = mNewestInputPacket.mReset;

                    if (acknowledgedState != newestState ||
                            acknowledgedUri != newestUri ||
                            newestReset) {
                        // Consume and acknowledge a newer packet
                        mAcknowledgedInputPacket.mState = newestState;
                        mAcknowledgedInputPacket.mUri = newestUri;
                        mAcknowledgedInputPacket.mReset = newestReset;
                        // The acknowledged copy now carries the reset, so clearing it here keeps
                        // it from being applied twice.
                        mNewestInputPacket.mReset = false;
                        continue;
                    } else {
                        // The packet was the newest, so ensure that it is set to default state,
                        // enabling queued producers to return
                        mAcknowledgedInputPacket.mState = InputPacket.UNSPECIFIED;
                        mAcknowledgedInputPacket.mUri = null;
                        mAcknowledgedInputPacket.mReset = false;

                        // Notify the producer that it may unwait
                        if (mWaiting > 0) {
                            mEventMonitor.notifyAll();
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Called with mEventMonitor held. Records state and Uri and ORs in reset, so an unconsumed
     * restart survives. It returns true while a consumer is busy, leaving the request to it; with
     * allowWait the caller blocks until that consumer is idle, since wait releases the monitor. It
     * returns false after copying the request into the acknowledged packet, and the caller must
     * then run ConsumePacket.
     */
    private boolean OfferPacket(int state, Uri uri, boolean reset, boolean allowWait) {
        boolean resetFlag = mNewestInputPacket.mReset | reset;
        mNewestInputPacket.mState = state;
        mNewestInputPacket.mUri = uri;
        if (mAcknowledgedInputPacket.mState != InputPacket.UNSPECIFIED) {
            // Cannot send straight away, so wait for a message to be free
            mNewestInputPacket.mReset = resetFlag;
            if (allowWait) {
                mWaiting++;
                while (mAcknowledgedInputPacket.mState != InputPacket.UNSPECIFIED) {
                    try {
                        mEventMonitor.wait();
                    } catch (InterruptedException e) {
                    }
                }
                mWaiting--;
            }
            return true;
        }

        mNewestInputPacket.mReset = false;

        // We have been allowed to send a message, so go ahead and acknowledge the state, enabling
        // other producers to wait if they try and send packets after this
        mAcknowledgedInputPacket.mState = state;
        mAcknowledgedInputPacket.mUri = uri;
        mAcknowledgedInputPacket.mReset = resetFlag;

        return false;
    }

    /**
     * Changes readiness only, keeping the current Uri with no restart.
     */
    private boolean OfferPacketWithReadiness(boolean ready, boolean allowWait) {
        return OfferPacket(ready ? InputPacket.READY : InputPacket.NOT_READY, mNewestInputPacket.mUri, false, allowWait);
    }

    /**
     * Changes the Uri only. A non-null Uri requests a restart from 0; a null one, a stop, does
     * not.
     */
    private boolean OfferPacketWithUri(Uri uri, boolean allowWait) {
        return OfferPacket(mNewestInputPacket.mState, uri, uri != null, allowWait);
    }

    //----
    private static class Driver
            implements MediaPlayer.OnErrorListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnCompletionListener
    {
        // Player states
        private static final int RELEASED = 0;
        /**
         * A player moves from ALLOCATED through PREPARING, and SEEKING when resuming, to STARTED,
         * or to ERROR on failure; RELEASED means no configured player.
         */
        private static final int ALLOCATED = 1;
        private static final int PREPARING = 2;
        private static final int SEEKING = 3;
        private static final int STARTED = 4;
        private static final int BYPASSED = 5;  // Playback already complete; new player is left unconfigured
        private static final int ERROR = 6;

        /**
         * Set by onCompletion or Stop. While it is set, Play without reset leaves the new player
         * unconfigured.
         */
        private boolean mComplete;
        private final Object mPlayerMonitor = new Object();
        private MediaPlayer mPlayer;
        private int mState;
        /**
         * Position in milliseconds saved by NotReady(false) and sought in onPrepared; 0 means
         * start from the beginning.
         */
        private int mSeekPosition;

        /**
         * Each listener compares the player with mPlayer, so callbacks from a player already
         * discarded change nothing.
         */
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            synchronized (mPlayerMonitor) {
                if (mediaPlayer == mPlayer) {
                    mComplete = true;
                }
            }
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            synchronized (mPlayerMonitor) {
                if (mediaPlayer == mPlayer) {
                    mState = ERROR;
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            synchronized (mPlayerMonitor) {
                if (mediaPlayer == mPlayer) {
                    // A saved position, such as 12000 after onStop, is sought first, and start
                    // waits for onSeekComplete.
                    if (mSeekPosition > 0) {
                        mediaPlayer.seekTo(mSeekPosition);
                        mState = SEEKING;
                    } else {
                        mediaPlayer.start();
                        mState = STARTED;
                    }
                }
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            synchronized (mPlayerMonitor) {
                if (mediaPlayer == mPlayer) {
                    // Playback starts here only for the seek that onPrepared issued.
                    if (mState == SEEKING) {
                        mediaPlayer.start();
                        mState = STARTED;
                    }
                }
            }
        }

        boolean IsComplete() {
            synchronized (mPlayerMonitor) {
                return mComplete;
            }
        }

        void NotReady(boolean reset) {
            MediaPlayer discard = null;

            synchronized (mPlayerMonitor) {
                // mPlayer is cleared before release, so late callbacks from the discarded player
                // fail the identity check.
                discard = mPlayer;
                mPlayer = null;

                if (reset) {
                    mSeekPosition = 0;
                    mComplete = false;
                } else {
                    // As left app, get position
                    if (mState == STARTED && !mComplete) {
                        mSeekPosition = discard.getCurrentPosition();
                    }
                }

                mState = RELEASED;
            }

            // Release runs outside mPlayerMonitor; the player is null when nothing was loaded.
            if (discard != null) {
                discard.release();
            }
        }

        /**
         * Replaces any player with a new one. If playback is complete and no reset was asked, the
         * player stays BYPASSED, so resuming after the end does not replay. Otherwise it sets
         * listeners, media audio attributes, the surface and the data source, then prepareAsync,
         * after which onPrepared seeks or starts.
         */
        void Play(Surface surface, Uri uri, boolean reset) {
            // Release existing
            MediaPlayer discard = null;
            boolean assigned = true;

            synchronized (mPlayerMonitor) {
                discard = mPlayer;
                mPlayer = null;

                if (reset) {
                    mSeekPosition = 0;
                    mComplete = false;
                }

                mState = RELEASED;
            }

            if (discard != null) {
                discard.release();
            }

            MediaPlayer player = new MediaPlayer();
            synchronized (mPlayerMonitor) {
                mPlayer = player;

                if (mComplete) {
                    // If already complete do not reset complete, or playback
                    mState = BYPASSED;
                    assigned = false;
                } else {
                    mState = ALLOCATED;
                    mComplete = false;
                }
            }

            if (assigned) {
                player.setOnErrorListener(this);
                player.setOnPreparedListener(this);
                player.setOnSeekCompleteListener(this);
                player.setOnCompletionListener(this);

                try {
                    AudioAttributes attributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();
                    player.setAudioAttributes(attributes);
                    player.setSurface(surface);
                    player.setDataSource(Lifecycle.gApplicationContext, uri);
                    // Moves to PREPARING only if no callback has changed the state since
                    // allocation.
                    synchronized (mPlayerMonitor) {
                        if (mState == ALLOCATED) {
                            mState = PREPARING;
                        }
                    }
                    player.prepareAsync();

                    assigned = true;
                } catch (RuntimeException e) {
                    Log.e("VideoPlayer", e.getMessage());
                    assigned = false;
                } catch (IOException e) {
                    Log.e("VideoPlayer", e.getMessage());
                    assigned = false;
                }
                if (!assigned) {
                    synchronized (mPlayerMonitor) {
                        // Only do if not subsequently released
                        if (mState == ALLOCATED || mState == PREPARING) {
                            mState = ERROR;
                        }
                    }
                }
            }
        }

        /**
         * Clears the saved position and marks playback complete, so IsComplete becomes true and a
         * later Play without reset is bypassed.
         */
        void Stop() {
            // Release existing
            MediaPlayer discard = null;

            synchronized (mPlayerMonitor) {
                discard = mPlayer;
                mPlayer = null;

                mSeekPosition = 0;
                mComplete = true;

                mState = RELEASED;
            }

            if (discard != null) {
                discard.release();
            }
        }
    }
}
