/*
 * Drives a set of audio pools toward up or down, one step per tick, on the thread behind mHandler.
 * Callers on any thread queue pool additions and removals, and activity and audio pause or resume
 * changes, under separate monitors. Each queue posts at most one drain runnable until that
 * runnable runs. The drains apply the change and call poll, which starts a tick loop that repeats
 * every 20 ms. Each tick calls takeOne or dropOne on the first pool not fully in the target state,
 * and dropOne on the first removed pool still going. Any change in overall readiness is pushed to
 * the main-thread app state.
 */
package com.welletec.android.library.audiostub;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.PreparedLooperThread;

import java.util.ArrayList;

public class AudioResourceThread extends PreparedLooperThread {
    private static final int STATE_DOWN = 0;
    private static final int STATE_UP = 1;

    private static final int kTickInterval = 20;  // Tick interval in milliseconds.

    /**
     * State of the pools as a whole; up() publishes readiness true, and comingDown() or down()
     * publish false.
     */
    private int mState = STATE_DOWN;
    private int mNextState = STATE_DOWN;

    /**
     * Written under mContextStateMonitor from any thread; copied into mActivityResumed and
     * compared with mAudioResumed only when mContextStateRunnable runs.
     */
    private boolean mIncomingActivityResumed;
    private boolean mActivityResumed;
    private boolean mIncomingAudioResumed;
    private boolean mAudioResumed;
    /**
     * Latest readiness to publish, guarded by mReadinessStateMonitor; when several changes come
     * before one post runs, only the newest reaches FatApp.
     */
    private boolean mOutgoingAudioReady;
    /**
     * True while a tick is scheduled or running; poll() checks it so that only one tick chain
     * exists.
     */
    private boolean mTicking;

    private boolean mPoolRequestPosted;

    private boolean mContextStatePosted;

    private boolean mReadinessStatePosted;

    private final Object mReadinessStateMonitor = new Object();
    private final Object mContextStateMonitor = new Object();
    private final Object mPoolRequestMonitor = new Object();

    /**
     * These lists are read and written only inside runnables that run through mHandler, so they
     * take no lock; mPoolsGoing holds removed pools that are still being dropped.
     */
    private final ArrayList<AudioResourcePool> mPools = new ArrayList<AudioResourcePool>(4);
    private final ArrayList<AudioResourcePool> mPoolsGoing = new ArrayList<AudioResourcePool>(4);
    private final ArrayList<AudioResourcePool> mPoolsToAdd = new ArrayList<AudioResourcePool>(4);
    private final ArrayList<AudioResourcePool> mPoolsToRemove = new ArrayList<AudioResourcePool>(4);
    private final ArrayList<PoolRequest> mPoolRequests = new ArrayList<PoolRequest>(4);
    private final ArrayList<PoolRequest> mIncomingPoolRequests = new ArrayList<PoolRequest>(4);

    private final Runnable mReadinessStateRunnable = new Runnable() {
        @Override
        public void run() {
            boolean readiness;
            // Clearing the posted flag under the lock lets a later change post again.
            synchronized(mReadinessStateMonitor) {
                readiness = mOutgoingAudioReady;
                mReadinessStatePosted = false;
            }

            // Only a real change triggers a main-thread state update.
            FatApp.AppState appState = FatApp.gAppState;
            if (appState.mAudioReady != readiness) {
                appState.mAudioReady = readiness;
                FatApp.gMainThreadHandler.postStateUpdate();
            }
        }
    };

    private final Runnable mContextStateRunnable = new Runnable() {
        @Override
        public void run() {
            boolean incomingAudioResumed;
            synchronized (mContextStateMonitor) {
                mActivityResumed = mIncomingActivityResumed;
                incomingAudioResumed = mIncomingAudioResumed;
                mContextStatePosted = false;
            }
            // Pools are paused or resumed only on a transition, so two onAudioResume calls in a
            // row resume each pool once.
            if (mAudioResumed != incomingAudioResumed) {
                if (incomingAudioResumed) {
                    for (AudioResourcePool pool : mPools) {
                        pool.resume();
                    }
                    mAudioResumed = true;
                } else {
                    for (AudioResourcePool pool : mPools) {
                        pool.pause();
                    }
                    mAudioResumed = false;
                }
            }

            // Start ticking, if necessary
            poll();
        }
    };

    private final Runnable mPoolRequestRunnable = new Runnable() {
        @Override
        public void run() {
            // Requests are moved out under the lock, so callers are not blocked while the batch is
            // applied.
            synchronized (mPoolRequestMonitor) {
                mPoolRequests.addAll(mIncomingPoolRequests);
                mIncomingPoolRequests.clear();
                mPoolRequestPosted = false;
            }

            // A later request for a pool cancels an earlier opposite one in the same batch: add
            // then remove of pool P leaves P only in mPoolsToRemove.
            for (PoolRequest pr : mPoolRequests) {
                AudioResourcePool pool = pr.mPool;
                if (pr.mAdd) {
                    mPoolsToRemove.remove(pool);
                    mPoolsToAdd.add(pool);
                } else {
                    mPoolsToAdd.remove(pool);
                    mPoolsToRemove.add(pool);
                }
            }
            mPoolRequests.clear();

            // Removals are applied before additions; remove returns false for a pool not in
            // mPools, such as a duplicate request, and that pool is skipped.
            for (AudioResourcePool pool : mPoolsToRemove) {
                if (!mPools.remove(pool)) continue;
                if (mAudioResumed) pool.pause();
                pool.setHandler(null);
                // A pool already fully down is finished at once; otherwise it is parked in
                // mPoolsGoing and dropped each tick until its mState is STATE_DOWN.
                if (pool.mState == STATE_DOWN && pool.mNextState == STATE_DOWN) {
                    pool.gone();
                } else {
                    mPoolsGoing.add(pool);
                    if (pool.mNextState != STATE_DOWN) pool.comingDown();
                }
            }
            mPoolsToRemove.clear();

            // Re-adding a pool that is still going takes it off mPoolsGoing, so gone() is not
            // called on it, and it keeps its current state.
            for (AudioResourcePool pool : mPoolsToAdd) {
                if (mPools.contains(pool)) continue;
                mPoolsGoing.remove(pool);  // Nop if not there.
                mPools.add(pool);
                pool.setHandler(mHandler);
                if (mAudioResumed) pool.resume();
            }
            mPoolsToAdd.clear();

            poll();
        }
    };

    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick moves at most one active pool by one step; the target is up while the
            // activity is resumed and down otherwise.
            if (mActivityResumed) {
                // Try to bring everyone to STATE_UP.
                AudioResourcePool notUp = FindPoolNotFullyInState(STATE_UP);
                // Ticking stops only once every pool in mPools matches the target; the going list
                // below can turn it back on.
                if (notUp == null) {
                    // Everyone is already up.
                    if (mState != STATE_UP) up();
                    mTicking = false;
                } else {
                    // Ensure it's on its way up.
                    if (mNextState != STATE_UP) goingUp();
                    if (notUp.mNextState != STATE_UP) notUp.goingUp();

                    // Try to bring one object closer.
                    // Let it handle incremental changes.
                    notUp.takeOne();
                }
            } else {
                AudioResourcePool notDown = FindPoolNotFullyInState(STATE_DOWN);
                if (notDown == null) {
                    // Everyone is already down.
                    if (mState != STATE_DOWN) down();
                    mTicking = false;
                } else {
                    // Ensure it's on its way down.
                    if (mNextState != STATE_DOWN) comingDown();
                    if (notDown.mNextState != STATE_DOWN) notDown.comingDown();

                    // Try to bring one object closer.
                    // Let it handle incremental changes.
                    notDown.dropOne();
                }
            }

            // Only the first going pool is dropped per tick; once its mState reaches STATE_DOWN it
            // is removed and gone() is called, and ticking goes on while others remain.
            if (!mPoolsGoing.isEmpty()) {
                AudioResourcePool pool = mPoolsGoing.get(0);
                if (pool != null) {
                    pool.dropOne();  // Note that all pools should be coming down.
                    if (pool.mState == STATE_DOWN) {
                        // Actually gone.
                        mPoolsGoing.remove(pool);
                        pool.gone();
                        if (!mPoolsGoing.isEmpty()) mTicking = true;
                    } else {
                        mTicking = true;
                    }
                }
            }

            // The repost keeps the chain alive every 20 ms; once mTicking is false the chain ends
            // and only poll() starts it again.
            if (mTicking) {
                mHandler.postDelayed(mTickRunnable, kTickInterval);
            }
        }
    };

    private final Runnable mActivityResumedRunnable = new Runnable() {
        @Override
        public void run() {
            mIncomingActivityResumed = true;
        }
    };

    private final Runnable mActivityPausedRunnable = new Runnable() {
        @Override
        public void run() {
            mIncomingActivityResumed = false;
        }
    };

    private final Runnable mAudioResumedRunnable = new Runnable() {
        @Override
        public void run() {
            mIncomingAudioResumed = true;
        }
    };

    private final Runnable mAudioPausedRunnable = new Runnable() {
        @Override
        public void run() {
            mIncomingAudioResumed = false;
        }
    };

    public AudioResourceThread(Runnable runnable) {
        super(runnable);
    }

    /**
     * Returns the first pool, in the order added, whose mState or mNextState differs from state,
     * or null if all match or the list is empty.
     */
    private AudioResourcePool FindPoolNotFullyInState(int state) {
        for (AudioResourcePool pool : mPools) {
            if (!(pool.mState == state && pool.mNextState == state)) return pool;
        }
        return null;
    }

    private void comingDown() {
        postReadinessState(false);
        mState = STATE_UP;
        mNextState = STATE_DOWN;
    }

    /**
     * Publishes false only when comingDown() has not already done so by setting mNextState to
     * STATE_DOWN.
     */
    private void down() {
        if (mNextState != STATE_DOWN) {
            postReadinessState(false);
            mNextState = STATE_DOWN;
        }
        mState = STATE_DOWN;
    }

    private void goingUp() {
        mState = STATE_DOWN;
        mNextState = STATE_UP;
    }

    /**
     * Runs the first tick right away on the calling thread, which is the mHandler thread for each
     * shown caller.
     */
    private void poll() {
        if (!mTicking) {
            mTicking = true;
            mTickRunnable.run();
        }
    }

    /**
     * The setter runs under the lock, so calls made before the drain runs share one post:
     * onActivityResume then onAudioResume are applied together.
     */
    private void postContextState(Runnable runnable) {
        synchronized (mContextStateMonitor) {
            runnable.run();
            if (mContextStatePosted) return;
            mContextStatePosted = true;
        }
        mHandler.post(mContextStateRunnable);
    }

    private void postPoolRequest(PoolRequest request) {
        synchronized (mPoolRequestMonitor) {
            mIncomingPoolRequests.add(request);
            if (mPoolRequestPosted) return;
            mPoolRequestPosted = true;
        }
        mHandler.post(mPoolRequestRunnable);
    }

    /**
     * Unchanged values are skipped; true then false before the main-thread runnable runs gives one
     * post, and that runnable reads false.
     */
    private void postReadinessState(boolean state) {
        synchronized (mReadinessStateMonitor) {
            if (mOutgoingAudioReady == state) return;  // No recorded change.
            mOutgoingAudioReady = state;
            if (mReadinessStatePosted) return;
            mReadinessStatePosted = true;
        }

        FatApp.gMainThreadHandler.post(mReadinessStateRunnable);
    }

    private void up() {
        postReadinessState(true);
        mState = STATE_UP;
        mNextState = STATE_UP;
    }

    public void addPool(AudioResourcePool pool) {
        postPoolRequest(new PoolRequest(pool, true));
    }

    public void onActivityPause() {
        postContextState(mActivityPausedRunnable);
    }

    public void onActivityResume() {
        postContextState(mActivityResumedRunnable);
    }

    public void onAudioPause() {
        postContextState(mAudioPausedRunnable);
    }

    public void onAudioResume() {
        postContextState(mAudioResumedRunnable);
    }

    public void removePool(AudioResourcePool pool) {
        postPoolRequest(new PoolRequest(pool, false));
    }

    /**
     * One queued request to add (mAdd true) or remove a pool.
     */
    private static class PoolRequest {
        final AudioResourcePool mPool;
        final boolean mAdd;

        PoolRequest(AudioResourcePool pool, boolean add) {
            mPool = pool;
            mAdd = add;
        }
    }
}
