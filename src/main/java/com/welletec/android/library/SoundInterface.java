/*
 * Manages a fixed set of player slots and buffer slots on top of an ISoundPool obtained from the
 * app's audio manager. Buffer IDs from callers are 1-based and shifted to array indices, while
 * player IDs index the array directly. A caller first claims a player with obtainUnusedPlayer
 * (FREE to ASSIGNED) and then starts it on a loaded buffer with play (STARTED). stop returns a
 * player straight to FREE, and players whose pool playback has ended are reclaimed during the next
 * scan. Player operations are synchronized on the instance; loading buffers, waiting on buffers
 * and release are not.
 */
package com.welletec.android.library;

import android.util.Log;

import androidx.annotation.Keep;

import com.welletec.android.library.audiostub.ISoundPool;
import com.welletec.android.library.audiostub.SoundDataProxy;
import com.welletec.android.library.audiostub.SoundPoolInitialiser;

public class SoundInterface
{
	SoundPoolInitialiser.Limits m_Limits;

	class Player {
		/**
		 * ENDED is negative, so checks of mState>=STATE_STARTED skip it, while mState<=0 treats
		 * FREE and ENDED alike as stopped; ASSIGNED (1) is the only positive state that has not
		 * started.
		 */
		static final int STATE_FREE = 0;
		static final int STATE_ASSIGNED = 1;
		static final int STATE_STARTED = 2;
		static final int STATE_ENDED = -1;

		volatile int mState = STATE_FREE;
		Buffer mBuffer;
		int mPlaybackID;
		boolean mPlaying;
		boolean mLooping;
		float mVolume;
		float mRate;
		int mFrame;

		public boolean hasStopped() {
			return mPool.hasStopped(mPlaybackID);
		}

		/**
		 * Leaves the pool playback untouched; obtainUnusedPlayer reclaims an ENDED player once the
		 * pool reports its ID stopped.
		 */
		public void recycle() {
			mPlaying = false;
			mState = STATE_ENDED;
		}

		public void setLooping(boolean aValue) {
			mLooping = aValue;

			// The value is always cached so start can pass it to play, but it reaches the pool now
			// only if a playback already exists.
			if (mState>=STATE_STARTED) {
				mPool.setLooping(mPlaybackID,mLooping);
			}
		}

		public void setRate(float aValue) {
			mRate = aValue;

			if (mState>=STATE_STARTED) {
				mPool.setPlaybackRate(mPlaybackID,mRate);
			}
		}

		public void setVolume(float aValue) {
			mVolume = aValue;

			if (mState>=STATE_STARTED) {
				mPool.setVolume(mPlaybackID,mVolume);
			}
		}

		public void start(Buffer aBuffer) {
			mBuffer = aBuffer;
			// Volume, rate and looping set while ASSIGNED take effect here; the call goes through
			// the buffer's pool reference.
			mPlaybackID = mBuffer.mPool.play(mBuffer.mSoundID, mVolume, mRate, mLooping);

			mState = STATE_STARTED;
			mPlaying = true;
			mFrame = 0;
		}
	}
	Player[] m_Players;

	class Buffer {
		ISoundPool mPool;
		int mSoundID;
		int mNumFrames;
		int mBaseRate;

		Buffer(ISoundPool aPool, int aSoundID, SoundDataProxy aProxy)
		{
			mPool = aPool;
			mSoundID = aSoundID;
			mNumFrames = aProxy.mNumFrames;
			mBaseRate = aProxy.mRate;
		}

		void release()
		{
			mPool.unload(mSoundID);
			mPool = null;
		}

		public void waitUntilLoaded() {
			mPool.wait_for_load(mSoundID);
		}
	}
	Buffer[] m_Buffers;
	String[] m_BufferNames;

	ISoundPool mPool;

	@Keep
	SoundInterface(int[] theConstructorSettings)
	{
		SoundPoolInitialiser lSPI = new SoundPoolInitialiser(theConstructorSettings);

		m_Limits = lSPI.mLimits;

		m_Players = new Player[m_Limits.mPlayerArrayCapacity];
		for (int i=0;i<m_Limits.mPlayerArrayCapacity;i++) {
			m_Players[i] = new Player();
		}

		// Buffer slots stay null until bufferData fills them.
		m_Buffers = new Buffer[lSPI.mLimits.mBufferArrayCapacity];
		m_BufferNames = new String[m_Buffers.length];

		mPool = FatApp.gAudioManager.allocateSoundPool(lSPI);
	}

	@Keep
	void bufferData(int aBufferID, SoundDataProxy aSoundDataProxy)
	{
		// Callers use 1-based IDs: ID 1 maps to slot 0, and ID 0 becomes -1 and is ignored.
		aBufferID--;

		if (aBufferID<0 || aBufferID>=m_Buffers.length) {
			return;
		}

		// A null proxy unloads and empties the slot; a non-null proxy replaces the slot, releasing
		// any earlier buffer before the new load.
		if (aSoundDataProxy==null) {
			if (m_Buffers[aBufferID]!=null) {
				m_BufferNames[aBufferID]=null;
				m_Buffers[aBufferID].release();
				m_Buffers[aBufferID] = null;
			}
		} else {
			if (m_Buffers[aBufferID]!=null) {
				m_Buffers[aBufferID].release();
			}
			m_BufferNames[aBufferID]=aSoundDataProxy.mName;
			m_Buffers[aBufferID] = new Buffer(mPool,mPool.load(aSoundDataProxy),aSoundDataProxy);
		}
	}

	@Keep
	int[] getLimits()
	{
		// Order is fixed: players, buffers, sounds.
		int[] lReply = new int[3];
		lReply[0]=m_Limits.mPlayerArrayCapacity;
		lReply[1]=m_Limits.mBufferArrayCapacity;
		lReply[2]=m_Limits.mSoundArrayCapacity;

		return lReply;
	}

	@Keep
	synchronized boolean hasStopped(int aPlayerID)
	{
		// States at or below zero answer true without asking the pool; otherwise the pool is
		// queried with the player's last playback ID.
		return (m_Players[aPlayerID].mState<=0) || refreshPlayerState(aPlayerID);
	}

	void myOuterLog(String aLogEntry)
	{
		Log.i("SIt",aLogEntry);
	}

	@Keep
	synchronized int obtainUnusedPlayer()
	{
		// Lowest free index wins. Started or ended players whose playback the pool reports stopped
		// are reclaimed during the scan. Returns -1 when all are busy.
		for (int i=0;i<m_Limits.mPlayerArrayCapacity;i++) {
			if (m_Players[i].mState!=Player.STATE_FREE && m_Players[i].mState!=Player.STATE_ASSIGNED) {
				// Only pop up here if we want to recycle
				if (refreshPlayerState(i)) {
					m_Players[i].mState = Player.STATE_FREE;
				}
			}
			// A slot reclaimed just above is handed out in the same pass, e.g. a STARTED slot 0
			// whose sound finished becomes FREE and then returns 0.
			if (m_Players[i].mState==Player.STATE_FREE) {
				m_Players[i].mState = Player.STATE_ASSIGNED;
				return i;
			}
		}

		myOuterLog("Failed to find unused player");

		return -1;
	}

	@Keep
	synchronized void pause(int aPlayerID)
	{
		if (m_Players[aPlayerID].mState>=Player.STATE_STARTED) {
			mPool.pause(m_Players[aPlayerID].mPlaybackID);
			m_Players[aPlayerID].mPlaying=false;
		}
	}

	@Keep
	synchronized boolean play(int aPlayerID, int aBufferID)
	{
		// Same 1-based shift as bufferData.
		aBufferID--;

		if (aBufferID>=0 && aBufferID < m_Buffers.length && m_Buffers[aBufferID]!=null) {

			m_Players[aPlayerID].start(m_Buffers[aBufferID]);
			int lMax = m_Limits.mPlayerArrayCapacity;
			int lTestPlaybackID = m_Players[aPlayerID].mPlaybackID;
			// If the pool reuses a playback ID still held by another ASSIGNED or STARTED player,
			// that player is marked ENDED, so later pause or stop calls on it cannot touch the new
			// playback.
			for (int i=0;i<lMax;i++) {
				if (i!=aPlayerID && m_Players[i].mState>0 && m_Players[i].mPlaybackID==lTestPlaybackID) {
					m_Players[i].recycle();
				}
			}

			return true;
		}

		// An invalid or empty buffer releases the claimed player back to FREE.
		m_Players[aPlayerID].mState=Player.STATE_FREE;

		return false;
	}

	boolean refreshPlayerState(int aPlayerID)
	{
		return m_Players[aPlayerID].hasStopped();
	}

	@Keep
	void release()
	{
		if (mPool!=null) {
			mPool.release();
		}

		m_Players = null;
		m_Buffers = null;
		m_BufferNames = null;
	}

	@Keep
	synchronized void resume(int aPlayerID)
	{
		if (m_Players[aPlayerID].mState>=Player.STATE_STARTED) {
			mPool.resume(m_Players[aPlayerID].mPlaybackID);
			m_Players[aPlayerID].mPlaying=true;
		}
	}

	@Keep
	synchronized void setLooping(int aPlayerID,boolean aValue)
	{
		m_Players[aPlayerID].setLooping(aValue);
	}

	@Keep
	synchronized void setRate(int  aPlayerID,float aValue)
	{
		m_Players[aPlayerID].setRate(aValue);
	}

	@Keep
	synchronized void setVolume(int aPlayerID,float aValue)
	{
		m_Players[aPlayerID].setVolume(aValue);
	}

	@Keep
	synchronized void stop(int aPlayerID)
	{
		if (m_Players[aPlayerID].mState>=Player.STATE_STARTED) {

			mPool.stop(m_Players[aPlayerID].mPlaybackID);
			// Goes straight to FREE, not ENDED, so the slot is reusable at once.
			m_Players[aPlayerID].mState=Player.STATE_FREE;
		}
	}

	@Keep
	void waitOnBuffer(int aBufferID)
	{
		aBufferID--;

		// Out-of-range or empty slots return immediately without asking the pool.
		if (aBufferID>=0 && aBufferID < m_Buffers.length && m_Buffers[aBufferID]!=null) {
			m_Buffers[aBufferID].waitUntilLoaded();
		}
	}

}
