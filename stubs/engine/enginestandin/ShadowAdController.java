// Stands in for the native game engine (the game's logic is a native library that is not here): the
// native of com.welletec.android.modules.AdController, logged under the tag "Engine".
package enginestandin;

import com.welletec.android.modules.AdController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AdController.class, isInAndroidSdk = false)
public class ShadowAdController {
	@Implementation
	protected Object[] c(int cmd, Object[] args) {
		Engine.log("c", cmd, args);
		return null;
	}
}
