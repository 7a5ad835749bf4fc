/*
 * Base for audio pools that the audio thread steps between down and up. A pool is fully in a state
 * when mState and mNextState both equal it. goingUp and comingDown mark a transition, and up or
 * down finish it.
 */
package com.welletec.android.library.audiostub;

import android.os.Handler;

public abstract class AudioResourcePool {
    public static final int STATE_DOWN = 0;
    public static final int STATE_UP = 1;

    protected final Object mMessagingMonitor = new Object();

    public Handler mHandler;
    public int mState = STATE_DOWN;
    public int mNextState = STATE_DOWN;

    protected AudioResourcePool() {
    }

    public abstract void dropOne();
    public abstract void gone();

    public abstract void pause();

    public abstract void resume();

    /**
     * Writes under mMessagingMonitor, which subclasses can also lock.
     */
    public void setHandler(Handler handler) {
        synchronized (mMessagingMonitor) {
            mHandler = handler;
        }
    }

    public abstract void takeOne();

    public void comingDown() {
        mState = STATE_UP;
        mNextState = STATE_DOWN;
    }

    protected void down() {
        mState = STATE_DOWN;
    }
    public void goingUp() {
        mState = STATE_DOWN;
        mNextState = STATE_UP;
    }
    protected void up() {
        mState = STATE_UP;
    }
}
