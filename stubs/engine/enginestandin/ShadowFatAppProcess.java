// Stands in for the native game engine (the game's logic is a native library that is not here): the
// natives of com.welletec.fatappframework.FatAppProcess, logged under the tag "Engine". Info queries
// answer an empty string per item.
package enginestandin;

import com.welletec.fatappframework.FatAppProcess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(value = FatAppProcess.class, isInAndroidSdk = false)
public class ShadowFatAppProcess {
	@Implementation
	protected String[] b(int[] items) {
		Engine.log("b", items);
		String[] values = new String[items.length];
		Arrays.fill(values, "");
		return values;
	}

	@Implementation
	protected static void c(long callback) {
		Engine.log("c", callback);
	}

	@Implementation
	protected static void e() {
		Engine.log("e");
	}
}
