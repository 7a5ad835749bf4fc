// Stands in for the native game engine (the game's logic is a native library that is not here): the
// natives of com.welletec.fatappframework.NativeAlerts, logged under the tag "Engine".
package enginestandin;

import com.welletec.fatappframework.NativeAlerts;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeAlerts.class, isInAndroidSdk = false)
public class ShadowNativeAlerts {
	@Implementation
	protected static void cancelled(int appId, int instId, String appletId) {
		Engine.log("cancelled", appId, instId, appletId);
	}

	@Implementation
	protected static void dismissed(int appId, int instId, String appletId, int choiceIndex, String choiceText,
			String alertText) {
		Engine.log("dismissed", appId, instId, appletId, choiceIndex, choiceText, alertText);
	}
}
