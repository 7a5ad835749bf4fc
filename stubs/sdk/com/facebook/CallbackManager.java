// Stand-in for the Facebook SDK's CallbackManager: not the real library; the local sign-in and
// dialogs answer without an activity result, so there is never one to handle.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	/** Returns whether the result was handled. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return (requestCode, resultCode, data) -> false;
		}
	}
}
