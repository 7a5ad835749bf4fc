// Stand-in for Google's User Messaging Platform ConsentDebugSettings: not the real library; holds no
// settings, the local consent stand-in has no debug geography.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
	private ConsentDebugSettings() {
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public ConsentDebugSettings build() {
			return new ConsentDebugSettings();
		}
	}
}
