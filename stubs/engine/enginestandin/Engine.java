// Stands in for the native game engine (the game's logic is a native library that is not here): the
// shadows in this package answer for its native methods, and each call is logged under the tag "Engine"
// so that a run or a test can see what reached the engine.
package enginestandin;

import android.util.Log;

import java.util.Arrays;

final class Engine {
	static final String TAG = "Engine";

	private Engine() {
	}

	/**
	 * Logs "name(arg1, arg2)", arrays written out. An array that is the only argument is passed as
	 * (Object) so that it is not taken for the argument list.
	 */
	static void log(String name, Object... args) {
		String list = Arrays.deepToString(args);
		Log.i(TAG, name + "(" + list.substring(1, list.length() - 1) + ")");
	}
}
