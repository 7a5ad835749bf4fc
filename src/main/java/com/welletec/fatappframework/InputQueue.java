package com.welletec.fatappframework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.MotionEvent;

import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Touch and accelerometer input for the game. Touches are sorted on the main thread, one event per
 * pointer, and queued; flush(), called by the renderer before each frame, hands them to the
 * forwarder in order, then the latest accelerometer reading. Until the forwarder is set, flushed
 * input is dropped.
 */
public class InputQueue implements SensorEventListener {

	public interface Forwarder {
		void forwardAccelerometerUpdate(float x, float y, float z);

		void forwardAskForReviewResponse(int val);

		void forwardClearTouchCount();

		/**
		 * time is uptime in seconds; action is MotionEvent.ACTION_DOWN, ACTION_UP, ACTION_MOVE or
		 * ACTION_CANCEL for the one pointer.
		 */
		void forwardTouchEvent(double time, int action, int pointerId, float x, float y, float pressure, float size);
	}

	/**
	 * Decides whether a touch-down at the given surface coordinates reaches the game.
	 */
	public interface DownCoordinateFilter {
		boolean accept(float screenX, float screenY);
	}

	public volatile Forwarder forwarder;
	public volatile DownCoordinateFilter downCoordinateFilter = (screenX, screenY) -> true;

	private volatile boolean mMultiTouchEnabled = true;

	/**
	 * Pointers whose down was accepted; their moves and ups follow it. Main thread only.
	 */
	private final HashSet<Integer> mTracked = new HashSet<Integer>();

	private final ConcurrentLinkedQueue<Touch> mQueue = new ConcurrentLinkedQueue<Touch>();

	/**
	 * Only the latest reading is kept, so readings do not pile up while frames are not drawn.
	 */
	private final AtomicReference<float[]> mAccelerometer = new AtomicReference<float[]>();

	private static class Touch {
		double time;
		int action;
		int pointerId;
		float x, y, pressure, size;
	}

	/**
	 * When off, a down is taken only while no other pointer is down, so one pointer at a time
	 * reaches the game.
	 */
	public void setMultiTouchEnabled(boolean enabled) {
		mMultiTouchEnabled = enabled;
	}

	public boolean onTouchEvent(MotionEvent event) {
		final double time = event.getEventTime() / 1000.0;
		final int index = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture: no pointer is down any more.
			mTracked.clear();
			// fall through
		case MotionEvent.ACTION_POINTER_DOWN: {
			final int id = event.getPointerId(index);
			final DownCoordinateFilter filter = downCoordinateFilter;
			if ((mMultiTouchEnabled || mTracked.isEmpty())
					&& filter.accept(event.getX(index), event.getY(index))) {
				mTracked.add(id);
				queueTouch(event, time, MotionEvent.ACTION_DOWN, index);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (mTracked.remove(event.getPointerId(index))) {
				queueTouch(event, time, MotionEvent.ACTION_UP, index);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				if (mTracked.contains(event.getPointerId(i))) {
					queueTouch(event, time, MotionEvent.ACTION_MOVE, i);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			for (int i = 0; i < event.getPointerCount(); i++) {
				if (mTracked.contains(event.getPointerId(i))) {
					queueTouch(event, time, MotionEvent.ACTION_CANCEL, i);
				}
			}
			mTracked.clear();
			break;
		default:
			break;
		}
		return true;
	}

	private void queueTouch(MotionEvent event, double time, int action, int index) {
		Touch t = new Touch();
		t.time = time;
		t.action = action;
		t.pointerId = event.getPointerId(index);
		t.x = event.getX(index);
		t.y = event.getY(index);
		t.pressure = event.getPressure(index);
		t.size = event.getSize(index);
		mQueue.add(t);
	}

	/**
	 * Hands everything queued so far to the forwarder, in the order it arrived.
	 */
	public void flush() {
		final Forwarder f = forwarder;
		for (;;) {
			Touch t = mQueue.poll();
			if (t == null) {
				break;
			}
			if (f != null) {
				f.forwardTouchEvent(t.time, t.action, t.pointerId, t.x, t.y, t.pressure, t.size);
			}
		}
		float[] v = mAccelerometer.getAndSet(null);
		if (f != null && v != null) {
			f.forwardAccelerometerUpdate(v[0], v[1], v[2]);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Registered for the accelerometer only.
		mAccelerometer.set(new float[] { event.values[0], event.values[1], event.values[2] });
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
