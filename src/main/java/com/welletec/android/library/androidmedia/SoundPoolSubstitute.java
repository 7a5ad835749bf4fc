package com.welletec.android.library.androidmedia;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.AudioResource;
import com.welletec.android.library.audiostub.ISoundPool;
import com.welletec.android.library.audiostub.ResourceManager;
import com.welletec.android.library.audiostub.ResourceUser;
import com.welletec.android.library.audiostub.SoundDataProxy;
import com.welletec.android.library.audiostub.SoundPoolInitialiser;

import java.util.Arrays;

/*
 * SoundPoolSubstitute is the ISoundPool implementation used when OpenSL sound
 * is disabled.
 * 
 * A great deal of the details of the sound playback system are handled by the
 * SPSPlayer and SPSBufferWriter classes so this class is relatively "flat" in
 * structure. This class owns a list of SPSPlayer objects, some of which may be
 * unassigned, and a list of buffers, including null values for unassigned
 * buffer indices.
 * 
 * It makes a silence request to the resource manager while it exists.
 */

@SuppressWarnings("deprecation")
public class SoundPoolSubstitute implements ISoundPool, ResourceUser {

  public SoundPoolSubstitute(final SoundPoolInitialiser.Limits limits,
      final SoundPoolInitialiser.Format format) {
    // This is paired with deleteSilenceRequest in release.
    FatApp.gAudioManager.newSilenceRequest();
    mBufferRequirement = new int[] { g_WriteSizeInShorts, g_WriteSizeInShorts };
    m_SilenceBuffer = new short[g_WriteSizeInShorts];
    Arrays.fill(m_SilenceBuffer, (short) 0);
    // There is one player per sound playing at once. The track pool below gets the same count, so
    // every player can hold a track together.
    m_Players = new SPSPlayer[m_PlayerCount = limits.mPlayerArrayCapacity];
    for (int i = 0; i < m_PlayerCount; ++i) {
      m_Players[i] = new SPSPlayer();
    }
    
    mSampleRateInHz = format.mSampleRateInHz;
    // The buffer is at least 16384 bytes, or the platform minimum if that is larger. Mono 16-bit
    // PCM is 2 bytes per sample, so 16384 bytes is 8192 shorts.
    mBufferSizeInBytes = Math.max(16384,
        AudioTrack.getMinBufferSize(mSampleRateInHz, g_ChannelConfig,
            g_AudioFormat));
    mBufferSizeInShorts = (mBufferSizeInBytes / 2);

    /* The track pool is provided with a specification object, containing
     * parameters for creating the AudioTrack objects, and the track count
     * is derived from the Limits object.
     */

    final TrackSpecification spec = new TrackSpecification(g_StreamType,
        g_ChannelConfig, g_AudioFormat, mSampleRateInHz, mBufferSizeInBytes);
    final ResourceManager mgr = FatApp.gAudioManager;

    mTrackPool = new TrackPool(this, m_PlayerCount, spec, m_SilenceBuffer);

    // Insertion is only queued. The pool is inserted on the next process update.
    mgr.requestInsertion(mTrackPool);

    final int bufferArrayCapacity = limits.mBufferArrayCapacity;
    m_Buffers = new short[bufferArrayCapacity][];
    m_BufferNames = new String[bufferArrayCapacity];
  }

  @Override
  public void ResourceNotReady(final AudioResource res) {
    // The allocation lock keeps release from clearing the player array during the loop. After
    // release, m_PlayerCount is 0 and the loop does nothing.
    synchronized (mPlayerAllocationLock) {
      for (int i = 0; i < m_PlayerCount; ++i) {
        if (m_Players[i] != null)
          m_Players[i].pauseOutput();
      }
    }
  }

  @Override
  public void ResourceReady(final AudioResource res) {
    synchronized (mPlayerAllocationLock) {
      for (int i = 0; i < m_PlayerCount; ++i) {
        if (m_Players[i] != null)
          m_Players[i].resumeOutput((TrackPool) res);
      }
    }
  }

  int getPlayerCount() {
    return m_PlayerCount;
  }

  @Override
  public boolean hasStopped(final int stream) {
    // Stream handles are the player index plus 1. A free player counts as stopped.
    return (m_Players[stream - 1].m_State == SPSPlayer.STATE_FREE);
  }

  @Override
  public int load(final SoundDataProxy sound) {
    // A sound id is the first empty buffer slot, counted from 0. When every slot is full,
    // m_Buffers.length is returned, which is one past the last index.
    for (int i = 0; i < m_Buffers.length; ++i) {
      if (m_Buffers[i] == null) {
        m_Buffers[i] = sound.createBufferMono(g_WriteSizeInShorts,
            g_WriteSizeInShorts);
        m_BufferNames[i] = sound.mName;
        return i;
      }
    }
    return m_Buffers.length;
  }
  
  void myOuterLog(final String msg) {
    Log.i("SPSub", msg);
  }

  /**
   * When every player is busy this returns -1, and the sound is not played.
   */
  int obtainUnusedPlayer() {
    for (int i = 0; i < m_PlayerCount; ++i) {
      if (m_Players[i].m_State == SPSPlayer.STATE_FREE) {
        m_Players[i].claim(mTrackPool, mSampleRateInHz, m_SilenceBuffer);
        return i;
      }
    }
    myOuterLog("Failed to find unused player");
    return -1;
  }

  @Override
  public void pause(final int stream) {
    m_Players[stream - 1].pausePlayer();
  }

  @Override
  public int play(final int buffer, final float volume,
      final float playbackRate, final boolean looping) {
    final int player = obtainUnusedPlayer();
    if (player >= 0) {
      // load's id one past the last index, when every slot was full, has nothing to play.
      final short[] source = buffer < m_Buffers.length ? m_Buffers[buffer] : null;
      final String sourceName = source != null ? m_BufferNames[buffer] : null;
      if (source != null) {
        // The rate is a ratio times the sample rate: 1.5 at 44100 Hz gives 66150 Hz. It is then
        // clamped to between 1 Hz and twice the native output rate.
        int r = (int) (playbackRate * mSampleRateInHz);
        r = Math.max(g_MinPlaybackRateInHz, Math.min(g_MaxPlaybackRateInHz, r));
        m_Players[player].play(source, sourceName, mTrackPool, volume, r, looping);
        // Streams are 1-based, so 0 means nothing was played.
        return player + 1;
      }
      // Give back the claimed player when there is nothing to play
      m_Players[player].m_State = SPSPlayer.STATE_FREE;
    }
    return 0;
  }

  @Override
  public void release() {
    synchronized (mPlayerAllocationLock) {
      for (int i = 0; i < m_PlayerCount; ++i) {
        if (m_Players[i] != null)
          m_Players[i].release();
      }

      /*
       * The player count is set to 0 and the array to null, so that later
       * loops over the players do nothing.
       */

      m_PlayerCount = 0;
      m_Players = null;
    }
    // The players are released first, and then the silence request and the track pool are given
    // up.
    final ResourceManager mgr = FatApp.gAudioManager;
    mgr.deleteSilenceRequest();
    mgr.requestRemoval(mTrackPool);
    m_SilenceBuffer = null;
    m_Buffers = null;
  }

  @Override
  public void resume(final int stream) {
    m_Players[stream - 1].resumePlayer();
  }

  @Override
  public void setLooping(final int stream, final boolean value) {
    m_Players[stream - 1].setLooping(value);
  }

  @Override
  public void setPlaybackRate(final int stream, final float rate) {
    int r = (int) (rate * mSampleRateInHz);
    r = Math.max(g_MinPlaybackRateInHz, Math.min(g_MaxPlaybackRateInHz, r));
    m_Players[stream - 1].setPlaybackRate(r);
  }
  
  @Override
  public void setVolume(final int stream, final float volume) {
    m_Players[stream - 1].setVolume(volume);
  }

  @Override
  public void stop(final int stream) {
    m_Players[stream - 1].stop();
  }

  @Override
  public void unload(final int sound) {
    // Ids that are out of range or already empty are ignored. The name in m_BufferNames is kept.
    if (sound >= 0 && sound < m_Buffers.length && m_Buffers[sound] != null) {
      m_Buffers[sound] = null;
    }
  }

  @Override
  public void wait_for_load(final int buffer) {
    /*
     * Buffer is already loaded by this stage - just pass through
     */
  }
  
  final TrackPool mTrackPool;
  
  /* Players, one for each sound playing at once. */
  
  SPSPlayer[] m_Players;
  
  /* The buffer arrays hold the sound buffers and the names of each sound's
   * source.
   */
  
  short[][] m_Buffers;
  String[] m_BufferNames;
  
  short[] m_SilenceBuffer;
  
  final int mSampleRateInHz;
  final int mBufferSizeInShorts;
  final int mBufferSizeInBytes;
  
  /* The capacity of the player array is stored separately so that it can be
   * set to 0 when resources are released.
   */
  
  int m_PlayerCount;
  final Object mPlayerAllocationLock = new Object();
  
  static final int g_StreamType = AudioManager.STREAM_MUSIC;
  final int[] mBufferRequirement;
  static final int g_WriteSizeInShorts = 8192;
  static final int g_ChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
  static final int g_AudioFormat = AudioFormat.ENCODING_PCM_16BIT;
  static final int g_MinPlaybackRateInHz = 1;
  /**
   * This is read once, when the class is loaded.
   */
  static final int g_MaxPlaybackRateInHz =
    2 * AudioTrack.getNativeOutputSampleRate(g_StreamType);
}
