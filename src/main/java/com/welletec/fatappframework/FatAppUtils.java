package com.welletec.fatappframework;

/**
 * Small helpers shared by the framework.
 */
public class FatAppUtils {

	/**
	 * A short tag telling instances apart in logs, for example "@1b6d3586".
	 */
	public static String getIdentityTail(Object object) {
		return "@" + Integer.toHexString(System.identityHashCode(object));
	}
}
