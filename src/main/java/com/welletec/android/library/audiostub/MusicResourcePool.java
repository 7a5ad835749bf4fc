package com.welletec.android.library.audiostub;

/**
 * prepare and unload take a track id from load. The other per-player calls take the player id
 * (slot + 1) that prepare returned.
 */
public abstract class MusicResourcePool extends AudioResourcePool {
    public abstract boolean isPlaying(int playerId);

    public abstract int load(MusicDataProxy proxy);

    public abstract void pause(int playerId);

    public abstract void play(int playerId);

    public abstract int prepare(int track);

    public abstract void release(int playerId);

    public abstract void setLooping(int playerId, boolean looping);

    public abstract void setTime(int playerId, int timeMillis);

    public abstract void setVolume(int playerId, float level);

    public abstract void stop(int playerId);

    public abstract void unload(int track);
}
