/*
 * Implements IMusicPool over fixed-size arrays: track entries holding asset file descriptors, and
 * MPWWPlayer slots sharing one MediaPlayerPool. load stores a descriptor and returns its track
 * index. prepare claims the first FREE slot for a track and returns a 1-based instance number, and
 * each per-instance call forwards to that slot after a range check. Changes in the audio
 * resource's readiness reach every slot as pauseOutput or resumeOutput. release tears everything
 * down and sets the slot count to 0, so every later instance call fails its range check.
 */
package com.welletec.android.library.androidmedia;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.AudioResource;
import com.welletec.android.library.audiostub.IMusicPool;
import com.welletec.android.library.audiostub.IMusicQueue;
import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicPoolInitialiser;
import com.welletec.android.library.audiostub.ResourceManager;
import com.welletec.android.library.audiostub.ResourceUser;

public class MediaPlayerPoolWrapper implements IMusicPool, ResourceUser {

	/**
	 * The index is the track handle; null marks a free entry that load may reuse.
	 */
	AssetFileDescriptor[] mTracks;
	String[] mTrackNames;
	/**
	 * Slot i serves instance i+1; instance 0 means none.
	 */
	MPWWPlayer[] m_Players;
	final MediaPlayerPool mPlayerPool;
	/**
	 * Keeps release() from nulling the slot array while the readiness handlers walk it.
	 */
	final Object mPlayerAllocationLock = new Object();
	int m_PlayerCount;
	
	public MediaPlayerPoolWrapper(MusicPoolInitialiser.Limits limits) {
		m_PlayerCount = limits.mPlayerArrayCapacity;
		m_Players = new MPWWPlayer[m_PlayerCount];
		for (int i=0; i<m_PlayerCount; ++i) {
			m_Players[i] = new MPWWPlayer();
		}
		ResourceManager manager = FatApp.gAudioManager;
		// One pool sized to the slot count is shared by all slots, built with this wrapper as its
		// ResourceUser and registered with the global audio manager.
		mPlayerPool = new MediaPlayerPool(this, m_PlayerCount);
		manager.requestInsertion(mPlayerPool);
		
		final int trackCount = limits.mTrackArrayCapacity;
		mTracks = new AssetFileDescriptor[trackCount];
		mTrackNames = new String[trackCount];
	}
	
	@Override
	public void ResourceNotReady(AudioResource resource) {
		synchronized (mPlayerAllocationLock) {
			for (int i=0; i<m_PlayerCount; ++i) {
				MPWWPlayer player = m_Players[i];
				if (player!=null) {
					player.pauseOutput();
				}
			}
		}
	}

	@Override
	public void ResourceReady(AudioResource resource) {
		synchronized (mPlayerAllocationLock) {
			for (int i=0; i<m_PlayerCount; ++i) {
				MPWWPlayer player = m_Players[i];
				if (player!=null) {
					// The resource is cast to MediaPlayerPool, so this handler expects the pool it
					// registered.
					player.resumeOutput((MediaPlayerPool)resource);
				}
			}
		}
	}

	@Override
	public int getCurrentPosition(int instance) {
		// Instances run 1..m_PlayerCount; e.g. with 4 slots, 4 maps to m_Players[3], while 0 and 5
		// give 0.
		if (instance>0 && instance<=m_PlayerCount) {
			return m_Players[instance-1].getCurrentPosition();
		} else {
			return 0;
		}
	}

	@Override
	public IMusicQueue queueInterface() {
		// No queue interface is offered; callers get null.
		return null;
	}

	@Override
	public String getSchemeName() {
	    return "MediaPlayerPool";
	}

	@Override
	public int load(MusicDataProxy proxy) {
		AssetFileDescriptor afd = proxy.openFd();
		if (afd != null) {
			// Takes the first free index. When every entry is full the descriptor is closed and
			// mTracks.length is returned, an index that every track check rejects.
			for (int i=0; i<mTracks.length; ++i) {
				if (mTracks[i] == null) {
					mTracks[i] = afd;
					mTrackNames[i] = proxy.mFilename;
					return i;
				}
			}
			MusicDataProxy.closeFd(afd);
		}
		return mTracks.length;
	}

	void myOuterLog(String s) {
		Log.i("PWPool", s);
	}
	
	int obtainUnusedPlayer() {
		for (int i=0; i<m_PlayerCount; ++i) {
			MPWWPlayer player = m_Players[i];
			// Passes i+1 as the playback ID so it matches the instance number prepare returns; the
			// result is the array index, or -1.
			if (player.m_State == MPWWPlayer.STATE_FREE) {
				player.claim(mPlayerPool, i+1);
				return i;
			}
		}
		myOuterLog("Failed to find unused player");
		return -1;
	}
	
	@Override
	public void pause(int instance) {
		if (instance>0 && instance<=m_PlayerCount) {
			m_Players[instance-1].pausePlayer();
		}
	}

	@Override
	public void play(int instance, float soundVolume, boolean looping) {
		// Volume and looping are stored before resumePlayer so that start() applies them to the
		// player.
		if (instance>0 && instance<=m_PlayerCount) {
			m_Players[instance-1].setVolume(soundVolume);
			m_Players[instance-1].setLooping(looping);
			m_Players[instance-1].resumePlayer();
		}
	}

	@Override
	public int prepare(int track, IMusicPool.MusicListener listener) {
		if (track>=0 && track<mTracks.length) {
			// Returns 0 for a bad track index, no free slot or an unloaded track; e.g. slot index
			// 2 is returned as instance 3.
			int player = obtainUnusedPlayer();
			if (player>=0) {
				AssetFileDescriptor afd = mTracks[track];
				if (afd!=null) {
					m_Players[player].prepare(afd, mTrackNames[track], mPlayerPool, listener);
					// Instances are numbered from 1
					++player;
					return player;
				}
				// Nothing to play: the claimed slot goes back to FREE.
				m_Players[player].release();
			}
		}
		return 0;
	}

	@Override
	public void release() {
		synchronized (mPlayerAllocationLock) {
			for (MPWWPlayer player : m_Players) {
				player.release();
			}
			// With the count at 0 every instance range check fails, so later per-instance calls do
			// nothing instead of reading the nulled array.
			m_PlayerCount = 0;
			m_Players = null;
		}
		// Removal is requested only after every slot has handed its player back to the pool.
		FatApp.gAudioManager.requestRemoval(mPlayerPool);
		// Close file descriptors.
		for (AssetFileDescriptor afd : mTracks) {
			if (afd!=null) {
				MusicDataProxy.closeFd(afd);
			}
		}
		mTracks = null;
		mTrackNames = null;
	}

	@Override
	public void release(int instance) {
		if (instance>0 && instance<=m_PlayerCount) {
			m_Players[instance-1].release();
		}
	}
	
	@Override
	public void resume(int instance) {
		if (instance>0 && instance<=m_PlayerCount) {
			m_Players[instance-1].resumePlayer();
		}
	}

	@Override
	public void seekTo(int instance, int time) {
		if (instance>0 && instance<=m_PlayerCount) {
			m_Players[instance-1].seekTo(time);
		}
	}

	@Override
	public void setLooping(int instance, boolean looping) {
		if (instance>0 && instance<=m_PlayerCount) {
			m_Players[instance-1].setLooping(looping);
		}
	}

	@Override
	public void setVolume(int instance, float soundVolume) {
		if (instance>0 && instance<=m_PlayerCount) {
			m_Players[instance-1].setVolume(soundVolume);
		}
	}

	@Override
	public void stop(int instance) {
		if (instance>0 && instance<=m_PlayerCount) {
			m_Players[instance-1].stop();
		}
	}

	@Override
	public void unload(int track) {
		if (track>=0 && track<mTracks.length) {
			AssetFileDescriptor afd = mTracks[track];
			if (afd!=null) {
				// Clearing the entry lets load reuse this index.
				MusicDataProxy.closeFd(afd);
				mTracks[track] = null;
			}
		}
	}

	@Override
	public void wait_for_load(int track) {}

	@Override
	public void wait_for_prepare(int instance) {
		if (instance>0 && instance<=m_PlayerCount) {
			// Blocks the caller until the slot's player is prepared or output is lost.
			m_Players[instance-1].wait_for_prepare();
		}
	}

}
