package com.welletec.android.library;

import static com.welletec.GameHarness.engineGot;
import static com.welletec.GameHarness.runUntil;
import static com.welletec.android.library.BillingCommandHandlerTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.welletec.GameHarness;
import com.welletec.android.quarterback16.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's Facebook calls, each answered through its native callback. */
@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
	@Test
	public void eachCallIsAnsweredToTheEngine() throws Exception {
		GameHarness.launch();
		FacebookManager fb = FacebookManager.getInstance();

		// Signed out: a silent login stays out, and every request needing a token says so.
		fb.login(true);
		assertTrue(engineGot("slo()") && engineGot("clia(null)"));
		assertNull(AccessToken.getCurrentAccessToken());
		fb.startGraphPathRequest(new String[] {"id"}, "me");
		fb.refreshPermissions();
		fb.startDeletionRequest("42");
		assertTrue(engineGot("cgp(No access token)") && engineGot("crep(No access token)") && engineGot("cder(No access token)"));

		fb.login(false); // completes when the token tracker sees the new token
		runUntil(() -> count("clia(null)") == 2);
		assertTrue(engineGot("sli()"));
		assertEquals(AccessToken.getCurrentAccessToken().getToken(), fb.getAccessToken());
		assertTrue(fb.havePermission("user_friends") && !fb.deniedPermission("user_friends"));
		fb.requestReadPermission("email");
		runUntil(() -> engineGot("cfpr(true)"));
		assertTrue(fb.getPermissions().contains("email "));

		fb.startGraphPathRequest(new String[] {"id", "name"}, "me");
		fb.refreshPermissions();
		runUntil(() -> engineGot("cgp(no network connection)") && engineGot("crep(no network connection)"));
		fb.startDeletionRequest("42");
		assertTrue(engineGot("cder(Permissions not granted: publish_actions)"));
		fb.presentDialog("request", "Help me", new Bundle());
		fb.presentDialog("poke", "", new Bundle());
		fb.presentDialog(null, "", new Bundle());
		fb.presentDialog("feed", "Look", new Bundle());
		assertEquals(1, count("cdip(Error in PresentDialog: no type given.)"));
		assertEquals(1, count("cdip(Can not show feed dialog)"));
		assertTrue(engineGot("cdip(Can not show game request dialog)"));
		assertTrue(engineGot("cdip(Error in PresentDialog: type not recognised.)"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id), fb.getAppID());

		fb.logout(); // completes when the token tracker sees the token go
		runUntil(() -> engineGot("cloa(null)"));
		assertNull(fb.getAccessToken());
		assertFalse(fb.havePermission("user_friends"));

		// A graph answer: rows without the first column are left out, a picture is its url.
		fb.returnGraphPathResult(new JSONObject("{\"data\":[{\"id\":\"1\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"u\"}}},"
				+ "{\"name\":\"Bob\"}]}"), new String[] {"id", "name", "picture"});
		assertTrue(engineGot("gprs()") && engineGot("gpr([1, Ann, u])") && engineGot("gpre()"));
		assertEquals(0, count("gpr([, Bob, ])"));

		// A cancelled login is reported once; a later sign-in for a permission does not report it again.
		LoginManager.cancelNextTestLogIn();
		fb.login(false);
		runUntil(() -> count("clia(null)") == 3);
		fb.requestReadPermission("email");
		runUntil(() -> count("cfpr(true)") == 2);
		assertEquals(3, count("clia(null)"));
	}
}
