/*
 * Pools Android MediaPlayer instances and drives each one through a two-sided state model. Caller
 * methods such as prepare, play, setVolume and setTime write only a per-slot FrontState under
 * mMessagingMonitor and call postUpdate, which queues that slot's runnable on mHandler.
 * updatePlayer then runs on the handler's thread, copies the front values and applies them to the
 * BackState and the real MediaPlayer. The MediaPlayer listener callbacks move BackState forward as
 * preparation finishes, fails or reaches the end. Player ids given to callers are the slot index
 * plus one, so 0 from prepare means no player.
 */
package com.welletec.android.library.androidmedia;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;

import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicPoolInitializer;
import com.welletec.android.library.audiostub.MusicResourcePool;

public class MediaPlayerPool extends MusicResourcePool implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener {

	/**
	 * Slot state as callers see it: prepare claims free slots and release returns them to free.
	 */
	private static final int FRONT_FREE = 0;

	private static final int FRONT_ASSIGNED = 1;

	/**
	 * Requested settings for one slot, written by caller methods and read by updatePlayer, both
	 * under mMessagingMonitor; mSeek is a one-shot request cleared once pulled, and mPosted marks
	 * that an update is already queued.
	 */
	private static class FrontState {
		public AssetFileDescriptor mTrack;

		public int mState;

		public String mTrackName;
		public boolean mLooping;

		public float mVolume;
		public boolean mPlay;
		public boolean mSeek;
		public int mSeekMsec;

		public boolean mPosted;
	}

	/**
	 * Back states describe the real MediaPlayer in a slot: absent after dropOne, available with no
	 * track, then preparing, prepared or playing, or error when setup or playback failed.
	 */
	private static final int BACK_ABSENT = 0;

	private static final int BACK_AVAILABLE = 1;

	private static final int BACK_ERROR = 2;

	private static final int BACK_PREPARING = 3;

	private static final int BACK_PREPARED = 4;

	private static final int BACK_PLAYING = 5;

	/**
	 * Settings last applied to the slot's player; looping, volume and mSavedPosition are held here
	 * while the player is not prepared, and onPrepared pushes them to it.
	 */
	private static class BackState {
		public int mSavedPosition;
		public int mState;
		public boolean mLooping;
		public float mVolume;
		public boolean mPlay;

		public AssetFileDescriptor mTrack;
	}

	/**
	 * Turns the global resume flag off and queues an update for every slot; updatePlayer then
	 * pauses each playing player but leaves FrontState.mPlay set, so resume() restarts the same
	 * slots.
	 */
	public void pause() {
		int i, numPlayers = mPlayers.length;
		mResume = false;
		for (i = 0; i < numPlayers; i++) {
			synchronized (mMessagingMonitor) {
				postUpdate(i);
			}
		}
	}

	@Override
	public void pause(int player_id) {
		// player_id is the value returned by prepare, so id 1 maps to slot 0.
		int index = player_id - 1;
		synchronized (mMessagingMonitor) {
			FrontState frontState = mFrontStates[index];
			if (frontState.mPlay) {
				frontState.mPlay = false;
				postUpdate(index);
			}
		}
	}

	/**
	 * Sizes every per-slot array from the pool capacity and the track table from the track
	 * capacity; no MediaPlayer is created here, since takeOne adds them one at a time. Each slot
	 * gets a fixed runnable that captures its index, so postUpdate reposts the same object.
	 */
	public MediaPlayerPool(
			MusicPoolInitializer.Limits limits) {
		int poolSize = limits.mPlayerArrayCapacity;
		int tracks = limits.mTrackArrayCapacity;

		mTracks = new AssetFileDescriptor[tracks];
		mTrackNames = new String[tracks];
		mPlayers = new MediaPlayer[poolSize];
		mFrontStates = new FrontState[poolSize];
		mBackStates = new BackState[poolSize];

		mUpdateRunnables = new Runnable[poolSize];

		for (int i = 0; i < poolSize; ++i) {
			mFrontStates[i] = new FrontState();
			mBackStates[i] = new BackState();
			int index = i;
			mUpdateRunnables[i] = () -> updatePlayer(index);
		}
	}

	/**
	 * Matches by identity so listener callbacks can find the slot of the player that fired;
	 * returns -1 once dropOne has released that player and nulled its slot.
	 */
	private int findAssociatedPlayerIndex(MediaPlayer mp) {
		int numPlayers = mPlayers.length;
		for (int i = 0; i < numPlayers; i++) {
			if (mPlayers[i] == mp) {
				return i;
			}
		}
		return -1;
	}

	private int findUnusedPlayerIndex() {
		int numPlayers = mPlayers.length;
		for (int i = 0; i < numPlayers; ++i) {
			if (mFrontStates[i].mState == FRONT_FREE) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Out-of-range and unloaded track numbers both give null, which prepare treats as failure.
	 */
	private AssetFileDescriptor getAssetFileDescriptor(int track) {
		if (track < 0 || track >= mTracks.length) {
			return null;
		} else {
			return mTracks[track];
		}
	}

	private final MediaPlayer[] mPlayers;

	private final Runnable[] mUpdateRunnables;

	private final FrontState[] mFrontStates;

	private final BackState[] mBackStates;

	private final String[] mTrackNames;

	private final AssetFileDescriptor[] mTracks;

	/**
	 * Coalesces updates: while one is queued, later changes only edit FrontState, and the queued
	 * run reads the newest values. With no handler the request is dropped and mPosted stays false,
	 * so a later call can post again.
	 */
	private void postUpdate(int index) {
		FrontState fs = mFrontStates[index];
		if (fs.mPosted) {
			return;
		}
		Handler handler = mHandler;
		if (handler == null) {
			return;
		}
		fs.mPosted = true;
		handler.post(mUpdateRunnables[index]);
	}

	/**
	 * Starts asynchronous preparation of the slot's back track, and onPrepared completes it. A
	 * null track leaves the player idle as available, and an exception from setDataSource or
	 * prepareAsync marks the slot as error.
	 */
	private void tryPrepare(int index) {
		MediaPlayer p = mPlayers[index];
		BackState bs = mBackStates[index];
		final AssetFileDescriptor track = bs.mTrack;
		if (track == null) {
			bs.mState = BACK_AVAILABLE;
			return;
		}
		try {
			p.setDataSource(track.getFileDescriptor(), track.getStartOffset(),
					track.getLength());
			p.prepareAsync();
			bs.mState = BACK_PREPARING;
		} catch (Exception e) {
			bs.mState = BACK_ERROR;
			e.printStackTrace();
		}
	}

	private void updatePlayer(int index) {
		BackState bs = mBackStates[index];
		if (bs.mState == BACK_ABSENT) {
			// Seems player was dropped.
			synchronized (mMessagingMonitor) {
				// Nothing is applied, so the front request stays pending until takeOne creates a
				// player and posts again.
				mFrontStates[index].mPosted = false;
			}
			return;
		}

		// Pull the values
		final AssetFileDescriptor frontTrack;
		final boolean frontPlay;
		final boolean frontSeek;
		final boolean frontLooping;
		final float frontVolume;
		final int frontSeekMsec;
		synchronized (mMessagingMonitor) {
			FrontState fs = mFrontStates[index];
			frontTrack = fs.mTrack;
			frontPlay = fs.mPlay;
			frontSeek = fs.mSeek;
			frontLooping = fs.mLooping;
			frontVolume = fs.mVolume;
			frontSeekMsec = fs.mSeekMsec;

			// The seek is consumed here so that it runs once; mPosted is cleared inside the lock
			// so that a change made after this copy queues a fresh run.
			fs.mSeek = false;
			fs.mPosted = false;
		}

		MediaPlayer mp = mPlayers[index];

		// Update
		if (bs.mLooping != frontLooping) {
			bs.mLooping = frontLooping;
			switch (bs.mState) {
			case BACK_PREPARED:
			case BACK_PLAYING:
				mp.setLooping(frontLooping);
				break;
			}
		}
		if (bs.mVolume != frontVolume) {
			bs.mVolume = frontVolume;
			switch (bs.mState) {
			case BACK_PREPARED:
			case BACK_PLAYING:
				mp.setVolume(frontVolume, frontVolume);
				break;
			}
		}
		// A new track resets any player that already has a source, including one in error, and
		// clears the saved position before preparing it; after release the front track is null,
		// which leaves the slot available.
		if (bs.mTrack != frontTrack) {
			if (bs.mState != BACK_AVAILABLE) {
				mp.reset();
				bs.mSavedPosition = 0;
			}
			bs.mTrack = frontTrack;
			tryPrepare(index);
		}
		// Playback needs both the global resume flag and the slot's play flag. Start happens only
		// from prepared, so a play request made during preparation is carried by bs.mPlay into
		// onPrepared.
		if (mResume && frontPlay) {
			if (bs.mState == BACK_PREPARED) {
				// Start
				mp.start();
				bs.mState = BACK_PLAYING;
			}
		} else {
			if (bs.mState == BACK_PLAYING) {
				// Pause
				bs.mSavedPosition = mp.getCurrentPosition();
				mp.pause();
				bs.mState = BACK_PREPARED;
			}
		}
		bs.mPlay = frontPlay;

		// Seeking comes after the track step, so a seek sent with a new track lands in
		// mSavedPosition rather than being wiped by the reset. Example: prepare, then
		// setTime(5000) before preparation ends, gives onPrepared a seek to 5000.
		if (frontSeek) {
			switch (bs.mState) {
			case BACK_PREPARED:
			case BACK_PLAYING:
				mp.seekTo(frontSeekMsec);
				break;
			default:
				bs.mSavedPosition = frontSeekMsec;
				break;
			}
		}
	}

	@Override
	public void dropOne() {
		int numPlayers = mPlayers.length;
		for (int i = 0; i < numPlayers; ++i) {
			MediaPlayer mp = mPlayers[i];
			if (mp == null) {
				continue;
			}
			BackState bs = mBackStates[i];
			if (bs.mState == BACK_PLAYING) {
				bs.mSavedPosition = mp.getCurrentPosition();
			}
			mp.release();
			mPlayers[i] = null;
			bs.mState = BACK_ABSENT;
			return;
		}
		down();
	}

	@Override
	public void gone() {
	}

	@Override
	public boolean isPlaying(int player_id) {
		int index = player_id - 1;
		synchronized (mMessagingMonitor) {
			FrontState front = mFrontStates[index];
			return front.mPlay;
		}
	}

	@Override
	public int load(MusicDataProxy mdp) {
		AssetFileDescriptor fd = mdp.openFd();
		boolean found = false;
		int trackSlot = mTracks.length;
		if (fd != null) {
			for (int t = 0; t < mTracks.length; ++t) {
				if (mTracks[t] == null) {
					mTracks[t] = fd;
					mTrackNames[t] = mdp.mFilename;
					found = true;
					trackSlot = t;
					break;
				}
			}
			if (!found) {
				MusicDataProxy.closeFd(fd);
			}
		}
		return trackSlot;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// MediaPlayer finished playing.
		int index = findAssociatedPlayerIndex(mp);
		// The player stays prepared and the caller's play flag is cleared, so isPlaying reports
		// false and a later play() starts it again through updatePlayer.
		if (index >= 0) {
			BackState bs = mBackStates[index];
			FrontState fs;
			synchronized (mMessagingMonitor) {
				fs = mFrontStates[index];
				fs.mPlay = false;
				fs.mSeek = false;
			}
			// Also called after an error, since onError returns false; the slot then stays in error.
			if (bs.mState != BACK_ERROR) {
				bs.mState = BACK_PREPARED;
			}
			bs.mSavedPosition = 0;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Only marks the slot; a later track change in updatePlayer resets the player and prepares
		// it again.
		int index = findAssociatedPlayerIndex(mp);
		if (index >= 0) {
			mBackStates[index].mState = BACK_ERROR;
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		int index = findAssociatedPlayerIndex(mp);
		if (index >= 0) {
			BackState bs = mBackStates[index];
			final MediaPlayer p = mPlayers[index];

			// Only a slot still waiting on preparation is finished here; the stored seek, looping
			// and volume are applied before the start decision.
			if (bs.mState == BACK_PREPARING) {
				// The MediaPlayer is now ready.
				final int sp = bs.mSavedPosition;
				if (sp != 0) {
					p.seekTo(sp);
				}
				p.setLooping(bs.mLooping);
				p.setVolume(bs.mVolume, bs.mVolume);
				if (mResume && bs.mPlay) {
					mPlayers[index].start();
					bs.mState = BACK_PLAYING;
				} else {
					bs.mState = BACK_PREPARED;
				}
			}
		}
	}

	@Override
	public void play(int player_id) {
		int index = player_id - 1;
		synchronized (mMessagingMonitor) {
			FrontState front = mFrontStates[index];
			if (!front.mPlay) {
				front.mPlay = true;
				postUpdate(index);
			}
		}
	}

	@Override
	public int prepare(int track) {
		// Claims the first free slot for a loaded track and returns its id. Example: with slot 2
		// the first free one, it returns 3. An unloaded or out-of-range track, or no free slot,
		// returns 0.
		AssetFileDescriptor asset = getAssetFileDescriptor(track);
		if (asset != null) {
			synchronized (mMessagingMonitor) {
				int i = findUnusedPlayerIndex();
				if (i >= 0) {
					FrontState fs = mFrontStates[i];
					fs.mState = FRONT_ASSIGNED;
					fs.mTrack = asset;
					fs.mTrackName = mTrackNames[track];
					postUpdate(i);
					return i + 1;
				}
			}
		}
		return 0;
	}

	@Override
	public void release(int player_id) {
		int index = player_id - 1;
		synchronized (mMessagingMonitor) {
			FrontState front = mFrontStates[index];
			// Reset everything
			front.mState = FRONT_FREE;
			front.mTrack = null;
			front.mTrackName = null;
			front.mLooping = false;
			front.mVolume = 0f;
			front.mPlay = false;
			front.mSeek = false;
			postUpdate(index);
		}
	}

	@Override
	public void resume() {
		int i, numPlayers = mPlayers.length;
		// Sets the global flag and queues every slot, so prepared slots whose play flag is set
		// start again.
		mResume = true;
		for (i = 0; i < numPlayers; i++) {
			synchronized (mMessagingMonitor) {
				postUpdate(i);
			}
		}
	}

	/**
	 * Global gate on playback: while it is false, no player starts, whatever its play flag.
	 */
	private boolean mResume;

	@Override
	public void setLooping(int player_id, boolean looping) {
		int index = player_id - 1;
		synchronized (mMessagingMonitor) {
			FrontState front = mFrontStates[index];
			if (front.mLooping != looping) {
				front.mLooping = looping;
				postUpdate(index);
			}
		}
	}

	@Override
	public void setTime(int player_id, int msec) {
		int index = player_id - 1;
		synchronized (mMessagingMonitor) {
			FrontState front = mFrontStates[index];
			// Each call queues a seek even when the time is unchanged; only the last time set
			// before the update runs is used.
			front.mSeek = true;
			front.mSeekMsec = msec;
			postUpdate(index);
		}
	}

	@Override
	public void setVolume(int player_id, float volume) {
		int index = player_id - 1;
		synchronized (mMessagingMonitor) {
			FrontState front = mFrontStates[index];
			front.mVolume = volume;
			postUpdate(index);
		}
	}

	@Override
	public void stop(int player_id) {
		int index = player_id - 1;
		synchronized (mMessagingMonitor) {
			FrontState front = mFrontStates[index];
			// Like pause(int), this only clears the play flag, so updatePlayer pauses the player
			// and keeps its position.
			if (front.mPlay) {
				front.mPlay = false;
				postUpdate(index);
			}
		}
	}

	@Override
	public void takeOne() {
		// Creates a player in the first empty slot, registers this pool as its listener and
		// prepares the slot's back track, which may still be set from before dropOne, so a saved
		// position carries into onPrepared. When every slot already has a player, up() is called
		// instead.
		int playersToTry = mPlayers.length;
		boolean wasEmpty = false;
		for (int i = 0; i < playersToTry; ++i) {
			MediaPlayer p = mPlayers[i];
			if (p != null) {
				continue;
			}
			p = new MediaPlayer();
			wasEmpty = true;
			mPlayers[i] = p;
			p.setOnErrorListener(this);
			p.setOnPreparedListener(this);
			p.setOnCompletionListener(this);
			tryPrepare(i);
			// Hands on what was asked of the slot while it had no player.
			synchronized (mMessagingMonitor) {
				postUpdate(i);
			}
			break;
		}
		if (!wasEmpty) {
			up();
		}
	}

	public void unload(int track) {
		// Closes and forgets a loaded descriptor; out-of-range and empty track slots are ignored.
		if (track < 0 || track >= mTracks.length) {
			return;
		}
		AssetFileDescriptor desc = mTracks[track];
		if (desc != null) {
			MusicDataProxy.closeFd(desc);
			mTracks[track] = null;
		}
	}
}
