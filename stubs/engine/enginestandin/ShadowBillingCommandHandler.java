// Stands in for the native game engine (the game's logic is a native library that is not here): the
// natives of com.welletec.android.library.BillingCommandHandler, logged under the tag "Engine".
package enginestandin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.welletec.android.library.BillingCommandHandler", isInAndroidSdk = false)
public class ShadowBillingCommandHandler {
	@Implementation
	protected void a(int cmd, Object strings, boolean simStrings) {
		Engine.log("a", cmd, strings, simStrings);
	}

	@Implementation
	protected void aa(int cmd, Object strings, long errorCode, boolean simStrings) {
		Engine.log("aa", cmd, strings, errorCode, simStrings);
	}

	@Implementation
	protected String b() {
		Engine.log("b");
		return null;
	}
}
