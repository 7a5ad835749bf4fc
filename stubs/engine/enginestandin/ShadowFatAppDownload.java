// Stands in for the native game engine (the game's logic is a native library that is not here): the
// natives of com.welletec.fatappframework.FatAppDownload, logged under the tag "Engine".
package enginestandin;

import com.welletec.fatappframework.FatAppDownload;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FatAppDownload.class, isInAndroidSdk = false)
public class ShadowFatAppDownload {
	@Implementation
	protected static void downloadCompleted(int handle, int[] sliceSizes, byte[][] slices, String date) {
		Engine.log("downloadCompleted", handle, sliceSizes, slices, date);
	}

	@Implementation
	protected static void downloadFailed(int handle) {
		Engine.log("downloadFailed", handle);
	}
}
