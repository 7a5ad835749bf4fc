/*
 * Plays one track from an asset file descriptor through a MediaPlayer borrowed from a shared
 * MediaPlayerPool. It keeps volume, looping, the play flag and the position so that they carry
 * over while no player is held. A slot is claimed (FREE to ASSIGNED) and then prepared with a
 * track (STARTED). Later it is either stopped back to ASSIGNED or released to FREE. pauseOutput
 * hands the player back and caches its position, and resumeOutput borrows a player again, seeks
 * back and restarts it if play is wanted. The monitor on this guards the slot and mPlayerLock
 * guards the player; methods that take both take this first.
 */
package com.welletec.android.library.androidmedia;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.IMusicPool;

import java.io.IOException;

public class MPWWPlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	
	/**
	 * Volatile because the wrapper's slot search and the getters read it without taking this.
	 */
	volatile int m_State = STATE_FREE;
	
	static final int STATE_STOPPED = -1;
	static final int STATE_FREE = 0;
	static final int STATE_ASSIGNED = 1;
	static final int STATE_STARTED = 2;
	boolean m_bEnableLog = true;
	AssetFileDescriptor mAFD;
	IMusicPool.MusicListener mListener;
	volatile boolean mLooping;

	/**
	 * mPlay is whether the caller wants sound and mOutput is whether the audio resource is
	 * available; a player is started only when both hold.
	 */
	volatile boolean mPlay;
	volatile boolean mOutput;
	int mPlaybackID;
	final Object mPlayerLock = new Object();
	MediaPlayer mMP;
	MediaPlayerPool mPlayerPool;
	volatile boolean mPrepared;
	volatile float mVolume = 1.f;
	volatile boolean mEnded;
	/**
	 * Last known position in ms. getCurrentPosition and releasePlayer refresh it, seekTo sets it,
	 * and obtainPlayer seeks each newly borrowed player to it.
	 */
	volatile int mReleasePositionInTrack;
	
	void myLog(String s) {}
	
	/**
	 * Caller holds this (see stop). The slot drops back to ASSIGNED, forgets its track and hands
	 * back its player. The listener runs later on the render thread, with the playback ID captured
	 * now so a later release cannot zero it.
	 */
	private void doCompletion() {
		// A slot that was never prepared, or has already completed, is left untouched.
		if (m_State == STATE_STARTED) {
			final IMusicPool.MusicListener listener = mListener;
			mAFD = null;
			mListener = null;
			synchronized (mPlayerLock) {
				if (mMP != null) {
					doReleasePlayer();
				}
			}
			m_State = STATE_ASSIGNED;
			if (listener!=null) {
				// Call the playback complete listener
				final int playbackID = mPlaybackID;
                FatApp.gRenderThreadQueue.add(new Runnable() {
					public void run() {
						listener.playbackComplete(playbackID);
					}
				});
			}
		}
	}
	
	/**
	 * Caller holds mPlayerLock; once mMP is null the callbacks ignore this player.
	 */
	private void doReleasePlayer() {
		mPlayerPool.returnPlayer(mMP);
		mMP = null;
	}
	
	/**
	 * prepare() is synchronous. Failures are printed. If the player can't be prepared, or the pool
	 * has no player, the whole slot is released to FREE.
	 */
	private void obtainPlayer(MediaPlayerPool pool) {
		final MediaPlayer mp = pool.obtainPlayer();
		if (mp != null) {
			boolean prepared = false;
			synchronized (mPlayerLock) {
				mMP = mp;
				// Listeners are set on each borrowed player because the pool is shared by all
				// slots; the callbacks compare mp with mMP to drop calls from a player already
				// returned.
				mMP.setOnPreparedListener(this);
				mMP.setOnCompletionListener(this);
				mMP.setOnErrorListener(this);

				try {
					mMP.setDataSource( mAFD.getFileDescriptor(), mAFD.getStartOffset(), mAFD.getLength() );
					mMP.prepare();
					prepared = true;
					// Resumes from the cached position, e.g. 12000 ms after output was lost and
					// regained; 0 means the start of the track.
					if (mReleasePositionInTrack>0) {
						mMP.seekTo(mReleasePositionInTrack);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			// A failed setDataSource or prepare leaves the player held, so release() returns it to
			// the pool as well as freeing the slot.
			if (!prepared) {
				release();
			} else if (mPlay) {
				start();
			}
		} else {
			myLog("Failed to obtain a media player from the pool.");
			release();
		}
	}
	
	/**
	 * Called by the wrapper on a FREE slot; the playback ID is the 1-based instance number the
	 * wrapper returns.
	 */
	void claim(MediaPlayerPool pool, int playbackID) {
		m_State = STATE_ASSIGNED;
		synchronized (this) {
			mPlayerPool = pool;
			mPlaybackID = playbackID;
		}
	}

	/**
	 * Reads the live position only while output is on and a player is held. Otherwise it returns
	 * the position cached when the player was released.
	 */
	public int getCurrentPosition() {
		// A FREE slot reports 0 whatever was cached.
		if (m_State>=STATE_ASSIGNED) {
			synchronized (mPlayerLock) {
				if (mOutput && mMP != null) {
					mReleasePositionInTrack = mMP.getCurrentPosition();
				}
			}
			return mReleasePositionInTrack;
		} else {
			return 0;
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		synchronized (this) {
			// Completions from a player already returned are ignored. Unlike doCompletion, the
			// listener is called here directly, on the thread delivering the callback, with both
			// monitors held, and the slot stays STARTED with its player. Without a listener the
			// slot is released to FREE.
			if (m_State == STATE_STARTED) {
				synchronized (mPlayerLock) {
					if (mp==mMP) {
						myLog("Playback completed");
						IMusicPool.MusicListener l = mListener;
						if (l!=null) {
							l.playbackComplete(mPlaybackID);
						} else {
							release();
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		synchronized (mPlayerLock) {
			if (mp==mMP) {
				myLog("Error");
				// Nothing much can be done here! 
			}
		}
		// Returning false lets MediaPlayer go on to call onCompletion.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		synchronized (this) {
			synchronized (mPlayerLock) {
				if (mp==mMP) {
					myLog("Player prepared");
					// Wakes wait_for_prepare; mPrepared stays true until the next prepare call.
					mPrepared = true;
					notifyAll();
				}
			}
		}
	}

	void pause() {
		synchronized (mPlayerLock) {
			// Precondition: a player is held.
			mMP.pause();
		}
	}
	
	void pauseOutput() {
		synchronized (this) {
			mOutput = false;
			// The player is muted, its position cached and it is handed back, so resumeOutput can
			// continue from there.
			if (m_State == STATE_STARTED && mMP != null) {
				releasePlayer();
			}
			notifyAll();
		}
	}
	
	public void pausePlayer() {
		synchronized (this) {
			// Only a change of mPlay acts, so repeated calls do nothing.
			if (mPlay) {
				mPlay = false;
				if (mOutput) {
					if (m_State == STATE_STARTED) {
						pause();
					}
				}
			}
		}
	}

	public void prepare(
			AssetFileDescriptor fd, 
			String name, 
			MediaPlayerPool pool,
			IMusicPool.MusicListener listener) {
		synchronized (this) {
			mAFD = fd;
			// These calls need the slot to be at least ASSIGNED, as claim leaves it; they set the
			// defaults until play supplies real values.
			setVolume(0.f);
			setLooping(false);
			mListener = listener;
			mPrepared = false;
			mReleasePositionInTrack = 0;
			mPlay = false;
			m_State = STATE_STARTED;
			// Without output the track waits; resumeOutput borrows a player later.
			if (mOutput) {
				obtainPlayer(pool);
			}
		}
	}
	
	public void release() {
		synchronized (this) {
			// Releasing a FREE slot does nothing, so a second release has no effect.
			if (m_State != STATE_FREE) {
				mPlaybackID = 0;
				mAFD = null;
				mListener = null;
				synchronized (mPlayerLock) {
					if (mMP != null) {
						doReleasePlayer();
					}
				}
				m_State = STATE_FREE;
			}
		}
	}

	void releasePlayer() {
		synchronized (mPlayerLock) {
			// Precondition: a player is held.
			mMP.setVolume(0, 0);
			mReleasePositionInTrack = mMP.getCurrentPosition();
			doReleasePlayer();
		}
	}
	
	void resumeOutput(MediaPlayerPool pool) {
		synchronized (this) {
			mOutput = true;
			// Only a STARTED slot without a player needs one; obtainPlayer also restarts it if
			// mPlay is set.
			if (m_State == STATE_STARTED && mMP == null) {
				obtainPlayer(pool);
			}
		}
	}
	
	public void resumePlayer() {
		synchronized (this) {
			if (!mPlay) {
				mPlay = true;
				if (mOutput) {
					if (m_State == STATE_STARTED) {
						start();
					}
				}
			}
		}
	}

	public void seekTo(int msec) {
		if (m_State>=STATE_ASSIGNED) {
			// Stored first so a later obtainPlayer seeks here even when no player is held now.
			mReleasePositionInTrack = msec;
			synchronized (mPlayerLock) {
				if (mOutput && mMP != null) {
					mMP.seekTo(msec);
				}
			}
		}
	}

	public void setLooping(boolean looping) {
		if (m_State>=STATE_ASSIGNED) {
			// The stored value is applied by start() to whichever player is held next.
			mLooping = looping;
			synchronized (mPlayerLock) {
				if (mMP!=null) {
					mMP.setLooping(mLooping);
				}
			}
		}
	}

	public void setVolume(float vol) {
		if (m_State>=STATE_ASSIGNED) {
			mVolume = vol;
			synchronized (mPlayerLock) {
				if (mMP!=null) {
					mMP.setVolume(mVolume, mVolume);
				}
			}
		}
	}

	void start() {
		synchronized (mPlayerLock) {
			// Volume and looping are reapplied because the player may be freshly borrowed from the
			// pool.
			mMP.setVolume(mVolume, mVolume);
			mMP.setLooping(mLooping);
			mMP.start();
		}
	}
	
	public void stop() {
		synchronized (this) {
			doCompletion();
		}
	}
	
	public void wait_for_prepare() {
		synchronized (this) {
			// The loop ends when onPrepared sets mPrepared or pauseOutput clears mOutput, both
			// followed by notifyAll; an interrupt is printed and the wait resumes.
			while (m_State>=STATE_ASSIGNED && mOutput && !mPrepared) {
				try {
					myLog("Waiting on prepare");
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		myLog("Wait is over");
	}
}
