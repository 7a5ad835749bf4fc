// Stands in for the native game engine (the game's logic is a native library that is not here): the
// natives of com.welletec.android.library.FacebookManager, logged under the tag "Engine".
package enginestandin;

import android.os.Bundle;

import com.welletec.android.library.FacebookManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * No method here returns anything except grl, which always answers null, so any caller reading its
 * result under these tests gets no string.
 */
@Implements(value = FacebookManager.class, isInAndroidSdk = false)
public class ShadowFacebookManager {
	@Implementation
	protected static void dif() {
		Engine.log("dif");
	}

	@Implementation
	protected static void dir(Bundle result) {
		Engine.log("dir", result);
	}

	@Implementation
	protected static void dis() {
		Engine.log("dis");
	}

	@Implementation
	protected static void sli() {
		Engine.log("sli");
	}

	@Implementation
	protected static void slo() {
		Engine.log("slo");
	}

	@Implementation
	protected static void clia(String errStr) {
		Engine.log("clia", errStr);
	}

	@Implementation
	protected static void cloa(String errStr) {
		Engine.log("cloa", errStr);
	}

	@Implementation
	protected static void cdip(String errStr) {
		Engine.log("cdip", errStr);
	}

	@Implementation
	protected static void gprs() {
		Engine.log("gprs");
	}

	@Implementation
	protected static void gpr(String[] rowValues) {
		Engine.log("gpr", (Object) rowValues);
	}

	@Implementation
	protected static void gpre() {
		Engine.log("gpre");
	}

	@Implementation
	protected static void cgp(String errStr) {
		Engine.log("cgp", errStr);
	}

	@Implementation
	protected static void cfpr(boolean ok) {
		Engine.log("cfpr", ok);
	}

	@Implementation
	protected static void crep(String errStr) {
		Engine.log("crep", errStr);
	}

	@Implementation
	protected static void rupp(String perms) {
		Engine.log("rupp", perms);
	}

	@Implementation
	protected static void css(boolean valid, String token, String userID) {
		Engine.log("css", valid, token, userID);
	}

	@Implementation
	protected static void cder(String errStr) {
		Engine.log("cder", errStr);
	}

	@Implementation
	protected static void des() {
		Engine.log("des");
	}

	@Implementation
	protected static String grl() {
		Engine.log("grl");
		return null;
	}
}
