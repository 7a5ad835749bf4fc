package com.welletec.android.library.androidmedia;

import android.media.AudioTrack;
import android.util.Log;

/*
 * SPSPlayer is used to underpin sound playback. SPSPlayer objects are all
 * owned by an object of type SoundPoolSubstitute.
 * 
 * SPSPlayer objects make use of SPSBufferWriter objects for writing their
 * data to the audio hardware.
 * 
 * The player is not assigned a track when it's created: we wait until a
 * method is called which implies that a sound plays, then we obtain a track at
 * that point from the track pool. If too many sounds are played at once, some
 * will be ignored.
 */

public class SPSPlayer implements SPSBufferWriter.PlaybackCompleteCallback {
  /**
   * The pool returns the track's positions through the one-element array. If no track is free, the
   * player stays in its state with no track, so that sound is not heard.
   */
  private void obtainTrack(TrackPool trackPool) {
    final TrackPool.Positions[] positions = new TrackPool.Positions[1];
    final AudioTrack track = trackPool.obtainTrack(positions);
    if (track == null) {
      myLog("Failed to obtain a track for a player from the pool.");
    } else {
      mWriter.mTrack = track;
      mWriter.mPositions = positions[0];
    }
    // A paused player still keeps the track it just got. Its writer starts later, in resumePlayer.
    if (mPlay) {
      mWriter.start();
    }
  }

  /**
   * Each claim makes a new writer, because release drops the writer when the player goes back to
   * free.
   */
  void claim(final TrackPool pool, final int sampleRateInHz,
      final short[] silenceBuffer) {
    mWriter = new SPSBufferWriter(this, pool, sampleRateInHz,
        silenceBuffer);
    m_State = STATE_ASSIGNED;
  }
  
  void myLog(final String msg) {
    Log.i("SPSPlay", msg);
  }

  /**
   * Losing output gives the track back but keeps STATE_STARTED and the writer, so resumeOutput can
   * take a new track and carry on.
   */
  void pauseOutput() {
    synchronized (this) {
      mOutput = false;
      if (m_State == STATE_STARTED) {
        mWriter.releaseTrack();
      }
    }
  }

  void pausePlayer() {
    synchronized (this) {
      if (mPlay == true) {
        mPlay = false;
        // With output off or nothing started, only the flag changes, and a later start reads it.
        if (mOutput && (m_State == STATE_STARTED)) {
          mWriter.pause();
        }
      }
    }
  }

  public void play(final short[] source, final String sourceName,
      final TrackPool pool, final float vol, final int playbackRate,
      final boolean looping) {

    synchronized (this) {
      mWriter.mSource = source;
      mWriter.setVolume(vol);
      mWriter.setPlaybackRate(playbackRate);
      mWriter.mLooping = looping;

      // mPlay is set before a track is taken so that obtainTrack starts the writer at once. While
      // output is paused, no track is taken here.
      mPlay = true;
      m_State = STATE_STARTED;

      if (mOutput) {
        obtainTrack(pool);
      }
    }
  }

  /*
   * SPSPlayer objects implement the PlaybackCompleteCallback interface,
   * which is used by SPSBufferWriter instances.
   */

  @Override
  public void playbackComplete() {
    synchronized (this) {
      // The state check stops a player that was already stopped, or freed and claimed again, from
      // being released twice.
      if (m_State == STATE_STARTED) {
        release();
      }
    }
  }

  /**
   * Once the player is STATE_FREE, repeat calls do nothing.
   */
  synchronized void release() {
    if (m_State != STATE_FREE) {
      if (mWriter.mTrack != null) {
        mWriter.releaseTrack();
      }
      mWriter = null;
      m_State = STATE_FREE;
    }
  }

  void resumeOutput(final TrackPool trackPool) {
    synchronized (this) {
      mOutput = true;
      if (m_State == STATE_STARTED) { // If this is NOT true, this player will
                                      // receive a track from the pool at play
        obtainTrack(trackPool);
      }
    }
  }

  void resumePlayer() {
    synchronized (this) {
      if (mPlay == false) {
        mPlay = true;
        if (mOutput && (m_State == STATE_STARTED)) {
          mWriter.start();
        }
      }
    }
  }

  public synchronized void setLooping(final boolean value) {
    // These setters are ignored while the player is STATE_FREE, when there is no writer.
    if (m_State >= STATE_ASSIGNED)
      mWriter.mLooping = value;
  }

  public synchronized void setPlaybackRate(final int rate) {
    if (m_State >= STATE_ASSIGNED)
      mWriter.setPlaybackRate(rate);
  }
  
  public synchronized void setVolume(final float vol) {
    if (m_State >= STATE_ASSIGNED)
      mWriter.setVolume(vol);
  }
  
  void stop() {
    synchronized (this) {
      if (m_State == STATE_STARTED) {
        release();
      }
    }
  }
  
  // Values of mOutput and mPlay reflect the states commanded by actions
  // taken at the SoundPoolSubstitute level.
  
  volatile boolean mOutput;
  volatile boolean mPlay;
  
  /* The m_State field has these values:
   * 
   * -- STATE_FREE: not claimed, no writer.
   * -- STATE_ASSIGNED: claimed and given a writer, not yet playing.
   * -- STATE_STARTED: playback of a sound has been started.
   * -- STATE_STOPPED: not used by this class.
   */

  volatile int m_State = STATE_FREE;

  SPSBufferWriter mWriter;

  /**
   * The values run -1 to 2 in order, so the setters can test ">= STATE_ASSIGNED" to mean assigned
   * or started.
   */
  static final int STATE_STOPPED = -1;
  static final int STATE_FREE = STATE_STOPPED + 1;
  static final int STATE_ASSIGNED = STATE_FREE + 1;
  static final int STATE_STARTED = STATE_ASSIGNED + 1;
}
