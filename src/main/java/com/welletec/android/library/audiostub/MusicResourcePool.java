package com.welletec.android.library.audiostub;

/**
 * isPlaying, pause, play and stop take an index. prepare, release and the setters take a trackId,
 * and unload takes a sampleId.
 */
public abstract class MusicResourcePool extends AudioResourcePool {
    public abstract boolean isPlaying(int index);

    public abstract int load(MusicDataProxy proxy);

    public abstract void pause(int index);

    public abstract void play(int index);

    public abstract int prepare(int trackId);

    public abstract void release(int trackId);

    public abstract void setLooping(int trackId, boolean looping);

    public abstract void setTime(int trackId, int timeMillis);

    public abstract void setVolume(int trackId, float level);

    public abstract void stop(int index);

    public abstract void unload(int sampleId);
}
