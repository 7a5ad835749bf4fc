/*
 * Writes audio from the frame state inherited from SPSBufferFrame into an AudioTrack from a
 * TrackPool, on its own writer thread, and calls back once the source's end has been played. When
 * no track is held, start runs a Simulation instead, which advances the same position by elapsed
 * uptime at the sample rate so position and end detection carry on silently. releaseTrack mutes
 * the track and captures its playhead. The writer thread, or the caller if none is running, then
 * returns the track and moves the inherited position up to that playhead. write copies the state
 * into mSwapFrame and, unless a release is pending, publishes it through mFrame, taking the old
 * published frame as the next swap frame.
 */
package com.welletec.android.library.androidmedia;

import android.media.AudioTrack;
import android.os.SystemClock;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.ResourceManager;

import java.util.concurrent.atomic.AtomicReference;

public class SPSBufferWriter extends SPSBufferFrame implements Runnable {
	
	public interface PlaybackCompleteCallback {
		void playbackComplete();
	}
	
	private class Simulation {
		boolean mRunning;
		int     mSampleRate;
		long    mUpTime;
		
		Simulation() {
			// The task is created along with the simulation; once an update finds the end within
			// its advance, it ends itself and runs onReachingEnd.
			mEndMonitorRef = FatApp.gAudioManager.createPeriodicTask(new ResourceManager.TaskRunnable(){
				@Override
				public void run(ResourceManager.TaskReference reference) {
					if (update( true )) {
						reference.end(new Runnable(){
							@Override
							public void run() {
								onReachingEnd();
							}});
					}
				}});
		}
		
		private synchronized boolean update(boolean checkEnd) {
			boolean reachedEnd = false;
			final long newUpTime = SystemClock.uptimeMillis();
			if (mRunning) {
				// Samples elapsed since the last update, e.g. 44100 Hz over 50 ms gives
				// 44100*50/1000 = 2205; the product is a long before the cast.
				final int advance = (int)(mSampleRate*(newUpTime - mUpTime)/1000);
				// The end counts as reached when the remaining distance fits in this advance, e.g.
				// 1000 left and 2205 advanced.
				if (checkEnd && (distanceToEnd() <= advance)) {
					reachedEnd = true;
				}
				advance(advance);
			}
			mUpTime = newUpTime;
			return reachedEnd;
		}
		
		public synchronized void pause() {
			// Elapsed time is counted at the running state before stopping, so the time spent
			// paused is not counted.
			update(false);
			mRunning = false;
		}
		
		public synchronized void setPlaybackRate(int sampleRate) {
			// Time so far is counted at the old rate before the rate changes.
			update(false);
			mSampleRate = sampleRate;
		}

		public synchronized void start() {
			// Restarting the clock skips the time spent paused.
			mUpTime = SystemClock.uptimeMillis();
			mRunning = true;
		}
	}

	private ResourceManager.TaskReference mEndMonitorRef;
	/**
	 * The value of the track's write counter at which the source ends; write sets it and the end
	 * monitor compares the playhead against it.
	 */
	volatile int                  mEndPosition;
	volatile boolean              mEnded;
	volatile AtomicReference<SPSBufferFrame>
	                              mFrame;
	final PlaybackCompleteCallback mCallback;
	volatile int                  mSampleRateInHz;
	Simulation                    mSimulation;
	TrackPool.Positions           mPositions;
	/**
	 * Set by releaseTrack; stops the writer loop and makes the track go back to the pool.
	 */
	volatile boolean              mRelease;
	private int                   mReleasePositionInTrack;
	SPSBufferFrame                mSwapFrame;
	TrackPool                     mTrackPool;
	AudioTrack                    mTrack;
	Thread                        mThread;
	volatile float                mVolume = 1.f;

	public SPSBufferWriter(
			             PlaybackCompleteCallback callback,
			             TrackPool trackPool,
			             int sampleRateInHz,
			             short[] silence) {
		mFrame = new AtomicReference<SPSBufferFrame>(new SPSBufferFrame());
		mSampleRateInHz = sampleRateInHz;
		mSilence = silence;
		mSwapFrame = new SPSBufferFrame();
		mTrackPool = trackPool;
		mCallback = callback;
	}
	
	private void cancelEndMonitor() {
		if (mEndMonitorRef != null) {
			mEndMonitorRef.cancel();
			mEndMonitorRef = null;
		}
	}

	private void doReleaseSimulation() {
		cancelEndMonitor();
		mSimulation.pause();
		mSimulation = null;
	}
	
	private void doReleaseTrack() {
		mTrackPool.returnTrack(mTrack);
		mTrack = null;
		// Moves the inherited position to the last published frame, then forward to the playhead
		// captured in releaseTrack, e.g. frame at 8000 and capture at 8600 advance by 600.
		if (mFrame.get().mSource!=null) {
			copy( mFrame.get() );
			final int distance =
				mReleasePositionInTrack - mPositionInTrack;
			if (distance>0) {
				advance(distance);
			}
		}
		mPositions = null;
		mEndPosition = 0;
		mRelease = false;
	}
	
	private void onReachingEnd() {
		boolean shouldStop;
		synchronized (this) {
			// Stops unless a pending release's captured playhead has not yet reached the end;
			// testing the difference keeps the check working if the counters wrap.
			shouldStop = !mRelease
			|| (mReleasePositionInTrack - mEndPosition)>=0;
		}
		if (shouldStop) {
			mCallback.playbackComplete();
		}
	}

	private boolean write() {
		SPSBufferFrame frame = mSwapFrame;
		frame.copy( this );
		final short[] source = frame.mSource;
		// Silence has no end to detect, so it is written from offset 0.
		boolean calcEndPos = source != frame.mSilence;
		int offset = 0;
		if (calcEndPos) {
			final int distanceToEnd = frame.distanceToEnd();
			offset = frame.extendedPosition();
			// The end is tracked only once it falls within one buffer, e.g. a buffer of 1024 with
			// 300 left and a write counter of 5000 gives mEndPosition 5300.
			calcEndPos = distanceToEnd <= frame.mSilence.length;
			if (calcEndPos) {
				mEndPosition = mPositions.mWrite + distanceToEnd;
			}
		}
		final int written =
			mTrack.write( frame.mSource, offset, frame.mSilence.length );
		// During a release the frame is not published, so mFrame keeps the state from before the
		// release.
		if (!mRelease) {
			// Swap the two frames so the old one can be used the next
			// time around
			mSwapFrame = mFrame.getAndSet(mSwapFrame);
			if (calcEndPos) {
				// Polls the playhead until it passes mEndPosition, then stops polling and runs
				// onReachingEnd.
				mEndMonitorRef = FatApp.gAudioManager.createPeriodicTask(
						new ResourceManager.TaskRunnable(){
							@Override
							public void run(ResourceManager.TaskReference reference) {
								if ((mTrack.getPlaybackHeadPosition() - mEndPosition) > 0) {
									reference.end(new Runnable(){
										@Override
										public void run() {
											onReachingEnd();
										}});
								}
							}});
			}
		}
		// A short write ends the writer loop.
		final boolean stalled = written < frame.mSilence.length;
		advance( written );
		mPositionInTrack = mPositions.written( written );
		return stalled;
	}
	
	private void writeUntilStalled() {
		// A pending release also ends the loop after a full write.
		while (!write()) {
			if (mRelease) {
				break;
			}
		}
	}

	void pause() {
		synchronized (this) {
			if (mSimulation != null) {
				mSimulation.pause();
			} else {
				mTrack.pause();
			}
		}
	}
	
	void releaseTrack() {
		synchronized (this) {
			// A second call while a release is pending does nothing.
			if (!mRelease) {
				if (mSimulation != null) {
					doReleaseSimulation();
				} else {
					// Muted and set back to the stored rate before the playhead is read; if a
					// writer thread is running, run() finishes the release.
					mTrack.setStereoVolume(0.f, 0.f);
					mTrack.setPlaybackRate(mSampleRateInHz);
					mReleasePositionInTrack = mTrack.getPlaybackHeadPosition();
					mRelease = true;
					if (mThread == null) {
						doReleaseTrack();
					}
				}
			}
		}
	}
	
	@Override
	public void run() {
		writeUntilStalled();
		// Once writing stops, any end monitor is cancelled, and mThread is cleared so that a later
		// releaseTrack finishes directly.
		cancelEndMonitor();
		synchronized(this) {
			if (mRelease) {
				doReleaseTrack();
			}
			mThread = null;
		}
    }

	public void setPlaybackRate(int sampleRateInHz) {
		// Stored even while a release is pending, so the next start uses it.
		mSampleRateInHz = sampleRateInHz;
		synchronized (this) {
			if (!mRelease) {
				if (mSimulation != null) {
					mSimulation.setPlaybackRate(mSampleRateInHz);
				} else if (mTrack!=null) {
					mTrack.setPlaybackRate(mSampleRateInHz);
				}
			}
		}
	}

	public void setVolume(float vol) {
		mVolume = vol;
		synchronized (this) {
			if (mTrack!=null && !mRelease) {
				mTrack.setStereoVolume(mVolume, mVolume);
			}
		}
	}
	
	void start() {
		synchronized (this) {
			// Without a track the simulation stands in; a new one is built only if none exists.
			if (mTrack == null) {
				if (mSimulation == null) {
					mSimulation = new Simulation();
				}
				mSimulation.setPlaybackRate(mSampleRateInHz);
			} else {
				mTrack.setStereoVolume(mVolume, mVolume);
				mTrack.setPlaybackRate(mSampleRateInHz);
				mTrack.play();
				mThread = new Thread(this);
			}
		}
		// Started outside the lock, after the thread or simulation has been set up under it.
		if (mSimulation != null) {
			mSimulation.start();
		} else {
			mThread.start();
		}
	}

}
