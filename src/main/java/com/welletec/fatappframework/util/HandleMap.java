package com.welletec.fatappframework.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Maps int handles, never 0, to objects. Handles count up and skip any still in use. Callers lock
 * the map itself around assign, get and release; values() takes that lock.
 */
public class HandleMap<T> {
	private final HashMap<Integer, T> mMap = new HashMap<Integer, T>();
	private int mLastHandle = 0;

	public int assign_handle(T object) {
		do {
			++mLastHandle;
		} while (mLastHandle == 0 || mMap.containsKey(mLastHandle));
		mMap.put(mLastHandle, object);
		return mLastHandle;
	}

	/**
	 * Returns null for a handle that is not assigned.
	 */
	public T get(int handle) {
		return mMap.get(handle);
	}

	public void release_handle(int handle) {
		mMap.remove(handle);
	}

	/**
	 * A copy, so the caller may iterate while handles are released.
	 */
	public Collection<T> values() {
		synchronized (this) {
			return new ArrayList<T>(mMap.values());
		}
	}
}
