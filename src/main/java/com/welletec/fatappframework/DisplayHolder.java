package com.welletec.fatappframework;

import android.view.Display;

/**
 * Holds the default display, set by FatAppProcess.init().
 */
public class DisplayHolder {
	public Display display;
}
