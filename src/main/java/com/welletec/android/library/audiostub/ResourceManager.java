/*
 * Chooses between OpenSL and Android-media implementations of the music and sound pools from
 * static flags, and coordinates the audio resources those pools register. Insertion, removal and
 * release requests may be queued from any thread; they take effect only when performProcessUpdate
 * drains them, and newly inserted resources are then brought up to the current activity and audio
 * resume state. A count of unready resources drives readiness, which performReadinessUpdate
 * publishes to app state only on change. A reference-counted silence track lives while any silence
 * request is open, and one worker thread runs periodic tasks.
 */
package com.welletec.android.library.audiostub;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.androidmedia.MediaPlayerPoolWrapper;
import com.welletec.android.library.androidmedia.SilenceTrack;
import com.welletec.android.library.androidmedia.SoundPoolSubstitute;
import com.welletec.android.library.opensl.OpenSLMusicPool;
import com.welletec.android.library.opensl.OpenSLSoundPool;
import com.welletec.fatapptrunk.Lifecycle;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class ResourceManager {

  // ----------------------------------------------------------------------------
  // boolean flags for using openSL music or sound:
  // ----------------------------------------------------------------------------

  public static boolean gEnableOpenSLMusic = false;
  public static boolean gEnableOpenSLDecompressedMusic = false;
  public static boolean gEnableOpenSLSound = true;
  public static boolean gEnableOpenSLMusicQueue = false;
  
  // ----------------------------------------------------------------------------

  static final int g_TaskInterval = 20;

  
  
  public ResourceManager () {
    mTaskWorker = new TaskWorker();
    mResourceQueue = new RequestQueue();
    mUnreadyCount = new AtomicInteger(0);
  }

  public IMusicPool allocatePlayerPool(final MusicPoolInitialiser init) {
    if (gEnableOpenSLMusic) {
      return new OpenSLMusicPool(init.mLimits, gEnableOpenSLDecompressedMusic);
    } else {
      return new MediaPlayerPoolWrapper(init.mLimits);
    }
  }
  
  public ISoundPool allocateSoundPool(final SoundPoolInitialiser init) {
    if (gEnableOpenSLSound) {
      return new OpenSLSoundPool(init.mLimits, init.mFormat);
    } else {
      return new SoundPoolSubstitute(init.mLimits, init.mFormat);
    }
  }

  public void audioResourceFinished(final AudioResource res) {
    mResourceQueue.mRequests.add(new Request(REQUEST_RELEASE, res));
    FatApp.gMainThreadHandler.postAudioProcessUpdate();
  }

  public TaskReference createPeriodicTask(final TaskRunnable task) {
    return mTaskWorker.insert(task);
  }

  public void decrementReadiness() {
    // Despite the name, this raises the unready count; only the change from 0 to 1 posts an
    // update, since only then can the published ready state flip to false.
    if (mUnreadyCount.getAndIncrement() == 0) FatApp.gMainThreadHandler.postAudioReadinessUpdate();
  }

  public void deleteSilenceRequest() {
    // Pairs with newSilenceRequest: the track is released only when the last open request is
    // deleted, so two pools each holding a request keep a single track alive until both are gone.
    if (--mSilenceRequestCount == 0) {
      mSilenceTrack.release();
      mSilenceTrack = null;
    }
  }

  /**
   * This marks a failure to report and posts a readiness update without changing the count.
   */
  public void failureToObtainAudioResource() {
    mUnreportedResourceFailure = true;
    FatApp.gMainThreadHandler.postAudioReadinessUpdate();
  }

  public void incrementReadiness() {
    // Posts only when the unready count falls back to 0, the one point where the state can become
    // ready.
    if (mUnreadyCount.decrementAndGet() == 0) FatApp.gMainThreadHandler.postAudioReadinessUpdate();
  }

  public void newSilenceRequest() {
    if (mSilenceRequestCount++ == 0) mSilenceTrack = new SilenceTrack(this);
  }

  public void onActivityPause() {
    mActivityResumed = false;
    for (final AudioResource res : mResourceQueue.mInserted) res.onActivityPause();
  }
  
  public void onActivityResume() {
    mActivityResumed = true;
    for (final AudioResource res : mResourceQueue.mInserted) res.onActivityResume();
  }
  
  public void onAudioPause() {
    mAudioResumed = false;
    for (final AudioResource res : mResourceQueue.mInserted) res.onAudioPause();
    // A reported failure is cleared whenever audio pauses, so it is shown again only if it is
    // reported anew.
    FatApp.gAppState.mAudioResourceFailure = false;
  }
  
  public void onAudioResume() {
    mAudioResumed = true;
    for (final AudioResource res : mResourceQueue.mInserted) res.onAudioResume();
  }
  
  public void performProcessUpdate() {
    mResourceQueue.Update();
  }
  
  public void performReadinessUpdate() {
    final boolean readyState = (mUnreadyCount.get() == 0);
    // mNotifiedReadiness starts false, so the first call with no unready resources publishes
    // ready; start posts this update so that happens at launch.
    if (mNotifiedReadiness != readyState) {
      FatApp.gAppState.mAudioReady = readyState;
      FatApp.gMainThreadHandler.postStateUpdate();
      mNotifiedReadiness = readyState;
    }
    if (mUnreportedResourceFailure) {
      FatApp.gAppState.mAudioResourceFailure = true;
      FatApp.gMainThreadHandler.postStateUpdate();
      mUnreportedResourceFailure = false;
    }
  }
  
  public void requestInsertion(final AudioResource res) {
    mResourceQueue.mRequests.add(new Request(REQUEST_INSERTION, res));
    FatApp.gMainThreadHandler.postAudioProcessUpdate();
  }
  
  public void requestRemoval(final AudioResource res) {
    mResourceQueue.mRequests.add(new Request(REQUEST_REMOVAL, res));
    FatApp.gMainThreadHandler.postAudioProcessUpdate();
  }
  
  public void start() {
    mTaskWorker.start();
    FatApp.gMainThreadHandler.postAudioReadinessUpdate();
  }

  private static final int REQUEST_INSERTION = 0;
  private static final int REQUEST_REMOVAL = 1;
  private static final int REQUEST_RELEASE = 2;

  public boolean mActivityResumed;
  public boolean mAudioResumed;
  
  /**
   * The last readiness value published, compared against so repeated updates cause no new state
   * posts.
   */
  private boolean mNotifiedReadiness;
  private int mSilenceRequestCount;
  private SilenceTrack mSilenceTrack;
  private boolean mUnreportedResourceFailure;
  private final TaskWorker mTaskWorker;
  private final RequestQueue mResourceQueue;
  
  /**
   * Counts resources that are not ready; zero means audio is ready.
   */
  private AtomicInteger mUnreadyCount;
  
  private class RequestQueue {
    RequestQueue() {
      mRequests = new ConcurrentLinkedQueue<Request>();
      mToInsert = new ArrayList<AudioResource>(4);
      mToRemove = new ArrayList<AudioResource>(4);
      mToRelease = new ArrayList<AudioResource>(4);
      mInserted = new ArrayList<AudioResource>(4);
    }
    public void Update() {
      // Requests are sorted in arrival order; a removal of a resource still waiting for insertion
      // just cancels it, so an insert followed by a remove in the same batch triggers neither
      // onInsertion nor onRemoval.
      for (Request req = mRequests.poll(); req != null; req = mRequests.poll())
        switch (req.mType) {
        case REQUEST_INSERTION:
          mToInsert.add(req.mRes);
          break;
        case REQUEST_REMOVAL:
          if (mToInsert.remove(req.mRes) == false) mToRemove.add(req.mRes);
          break;
        case REQUEST_RELEASE:
          mToRelease.add(req.mRes);
          break;
        }
      // Insertions run before removals and releases, and each new resource receives the resume
      // calls it missed, in activity-then-audio order.
      for (final AudioResource res : mToInsert) {
        res.onInsertion();
        if (mActivityResumed) res.onActivityResume();
        if (mAudioResumed) res.onAudioResume();
        mInserted.add(res);
      }
      mToInsert.clear();
      for (final AudioResource res : mToRemove) {
        mInserted.remove(res);
        // Pause callbacks mirror the insertion order in reverse, and are sent only when the
        // matching resume would have been sent, so a resource never sees an unmatched pause.
        if (mAudioResumed) res.onAudioPause();
        if (mActivityResumed) res.onActivityPause();
        res.onRemoval();
      }
      mToRemove.clear();
      // Releases are applied last, after any insertion or removal of the same resource in this
      // batch.
      for (final AudioResource res : mToRelease) res.onRelease();
      mToRelease.clear();
    }
    private final ConcurrentLinkedQueue<Request> mRequests;
    private ArrayList<AudioResource> mInserted;
    private ArrayList<AudioResource> mRemoved;
    private ArrayList<AudioResource> mToInsert;
    private ArrayList<AudioResource> mToRemove;
    private ArrayList<AudioResource> mToRelease;
  }
  private static class Request {
    Request(final int type, final AudioResource res) {
      mType = type;
      mRes = res;
    }
    final int mType;
    final AudioResource mRes;
  }
  public interface TaskRunnable {
    public void run(final TaskReference ref);
  }
  public class TaskReference {
    public TaskReference(final TaskRunnable task) {
      mTask = task;
      mOngoing = true;
    }
    /**
     * Synchronized with runTask, so cancel waits for a running task to return and no run starts
     * afterward.
     */
    public synchronized void cancel() {
      mCancelled = true;
      mOngoing = false;
    }
    /**
     * The epilogue runs later on the lifecycle handler, and is skipped if cancel was called before
     * it gets there.
     */
    public void end(final Runnable epilogue) {
      mOngoing = false;
      if (epilogue != null) {
        Lifecycle.gHandler.post(new Runnable() {
          @Override
          public void run() {
            synchronized (TaskReference.this) {
              if (mCancelled == false) {
                epilogue.run();
              }
            }
          }});
      }
    }

    protected synchronized void runTask() {
      if (mOngoing) mTask.run(this);
    }
    private boolean mCancelled;
    private final TaskRunnable mTask;
    private boolean mOngoing;
  }
  
  private class TaskWorker implements Runnable {
    TaskWorker() {
      mTaskCount = new AtomicInteger(0);
      mList = new ArrayList<TaskReference>(8);
      mInsertionQueue = new ConcurrentLinkedQueue<TaskReference>();
    }
    public TaskReference insert(final TaskRunnable task) {
      final TaskReference ret = new TaskReference(task);
      mInsertionQueue.add(ret);
      // mTaskCount counts tasks inserted but not yet dropped; the move from 0 to 1 interrupts the
      // worker out of its untimed wait. Before start the thread is null, and the first pass finds
      // the queued task instead.
      if (mTaskCount.getAndIncrement() == 0) {
        if (mThread != null) mThread.interrupt();
      }
      return ret;
    }
    @Override
    public void run() {
      synchronized (this) {
        for (;;) {
          // Finished references are dropped before new ones join, each drop lowering the count
          // that decides how long to wait.
          for (int i = mList.size() - 1; i >= 0; --i)
            if (mList.get(i).mOngoing == false) {
              mTaskCount.getAndDecrement();
              mList.remove(i);
            }
          for (TaskReference ref = mInsertionQueue.poll(); ref != null; ref = mInsertionQueue.poll()) mList.add(ref);
          for (final TaskReference ref : mList) ref.runTask();
          // Clears an interrupt that came in while tasks ran so it cannot end the next wait early;
          // the new task already raised the count, so the timed wait is chosen.
          Thread.interrupted();
          try {
            // With no tasks the thread sleeps until insert interrupts it; otherwise it wakes every
            // g_TaskInterval milliseconds, 20, plus the time the tasks take.
            if (mTaskCount.get() == 0) wait();
            else wait(g_TaskInterval);
          } catch (final InterruptedException e) {}
        }
      }
    }
    public void start() {
      // Only the first call creates a thread, so repeated starts keep a single worker.
      if (mThread == null) {
        mThread = new Thread(this);
        mThread.start();
      }
    }
    private ArrayList<TaskReference> mList;
    private ConcurrentLinkedQueue<TaskReference> mInsertionQueue;
    private Thread mThread;
    private AtomicInteger mTaskCount;
  }

}
