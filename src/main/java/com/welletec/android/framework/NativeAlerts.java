package com.welletec.android.framework;

import com.welletec.android.trunk.AppGlobals;
import com.welletec.android.trunk.NativeUse;

public class NativeAlerts {

	@NativeUse
	static void showMessage(final String[] strings, final int callback) {
		final String title = strings[0];
		final String message = strings[1];
		final String cancel = strings[2];
		final String ok = strings.length > 3 ? strings[3] : null;
		
		AppGlobals.handler.post(new NativeAlerts$1(title, message, cancel, callback, ok));
   	}

	@NativeUse
	static void showUIKitTextInput(final String[] strings, final int callback) {
		final String title = strings[0];
		final String message = strings[1];
		final String cancel = strings[2];
		final String defaultValue = strings[3];
		AppGlobals.handler.post(new NativeAlerts$2(title, message, cancel, callback, defaultValue));
	}
    
    static native void resultFunction(int callback, boolean canceled, String value);
}
