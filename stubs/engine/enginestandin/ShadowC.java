// Stands in for the native game engine (the game's logic is a native library that is not here): the
// natives of com.welletec.android.library.c, logged under the tag "Engine".
package enginestandin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.welletec.android.library.c", isInAndroidSdk = false)
public class ShadowC {
	@Implementation
	protected void a(int type, Object o, boolean b) {
		Engine.log("a", type, o, b);
	}

	@Implementation
	protected String b() {
		Engine.log("b");
		return null;
	}
}
