// Stands in for the native game engine (the game's logic is a native library that is not here): the
// native of com.welletec.android.library.FatApp, logged under the tag "Engine". Binding succeeds.
package enginestandin;

import com.welletec.android.library.FatApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FatApp.class, isInAndroidSdk = false)
public class ShadowFatApp {
	@Implementation
	protected static boolean bindNativeCode(int capabilities, int sdkVersion, String deviceClass,
			String productName, String versionName, String uniqueUserID, String bundleID, Object resourceAccess,
			Object facebookManager, Object billingProxy, Class<?> videoPlayerClass) {
		Engine.log("bindNativeCode", capabilities, sdkVersion, deviceClass, productName, versionName, uniqueUserID,
				bundleID, resourceAccess, facebookManager, billingProxy, videoPlayerClass);
		return true;
	}
}
