/*
 * Wraps one track in the shared music pool. The constructor loads the file and prepares a playback
 * id only when loading returned a non-negative id. Every playback call forwards to the pool only
 * while that playback id is positive, so after a failed load or a release, all of them do nothing
 * and isPlaying reports false. release frees the playback before unloading the music and resets
 * both ids, so a second call does nothing.
 */
package com.welletec.android.library;

import androidx.annotation.Keep;

import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicResourcePool;

public class MusicPlayer
{
    private int mMusicID;
    private int mPlaybackID;
    private final MusicResourcePool mPool;

    @Keep
    public MusicPlayer (String filename)
    {
        // The pool is read at construction, so MusicInterface.init must have run first, or load is
        // called on null.
        mPool = MusicInterface.gResourcePool;
        mMusicID = mPool.load(new MusicDataProxy(filename));
        if (mMusicID>=0)
        {
            mPlaybackID = mPool.prepare(mMusicID);
        }
    }

    @Keep
    public boolean isPlaying()
    {
        if (mPlaybackID>0)
        {
            return mPool.isPlaying(mPlaybackID);
        } else
        {
            return false;
        }
    }

    @Keep
    public void pause()
    {
        if (mPlaybackID>0)
        {
            mPool.pause(mPlaybackID);
        }
    }

    @Keep
    public void play()
    {
        if (mPlaybackID>0)
        {
            mPool.play(mPlaybackID);
        }
    }

    @Keep
    public void release()
    {
        if (mPlaybackID>0)
        {
            mPool.release(mPlaybackID);
            mPlaybackID = 0;
        }

        if (mMusicID>=0)
        {
            mPool.unload(mMusicID);
            mMusicID = -1;
        }
    }

    @Keep
    public void setLoops(boolean shouldLoop)
    {
        if (mPlaybackID>0)
        {
            mPool.setLooping(mPlaybackID,shouldLoop);
        }
    }

    @Keep
    public void setTime(double timeS)
    {
        // Seconds are truncated to whole milliseconds, so 1.2345 s becomes 1234 ms.
        int timeMs = (int)(timeS * 1000.);
        if (mPlaybackID>0)
        {
            mPool.setTime(mPlaybackID, timeMs);
        }
    }

    @Keep
    public void setVolume(float volume)
    {
        if (mPlaybackID>0)
        {
            mPool.setVolume(mPlaybackID, volume);
        }
    }

    @Keep
    public void stop()
    {
        if(mPlaybackID>0)
        {
            mPool.stop(mPlaybackID);
        }
    }
}
