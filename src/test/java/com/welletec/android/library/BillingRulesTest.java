package com.welletec.android.library;

import static com.welletec.GameHarness.engineCalls;
import static com.welletec.GameHarness.engineGot;
import static com.welletec.GameHarness.runUntil;
import static com.welletec.android.library.BillingCommandHandlerTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.welletec.GameHarness;
import com.welletec.fatappframework.FatAppProcess;

import enginestandin.ShadowFatAppProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

/** The purchase rules: signatures, consumable and non-consumable purchases, queued starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingRulesTest.EngineWithKey.class)
public class BillingRulesTest {
	/** The engine, answering the billing key (config 45654) as the game's own config would. */
	@Implements(value = FatAppProcess.class, isInAndroidSdk = false)
	public static class EngineWithKey extends ShadowFatAppProcess {
		/**
		 * This is static because the test sets it before launch and the shadow reads it on every b
		 * call; it stays null until then.
		 */
		static String key;

		@Override
		@Implementation
		protected String[] b(int[] items) {
			String[] values = super.b(items);
			for (int i = 0; i < items.length; i++) {
				values[i] = items[i] == 45654 ? key : values[i];
			}
			return values;
		}
	}

	static void own(String sku, boolean acknowledged, PrivateKey signer) throws Exception {
		// For "sword" with acknowledged true, this gives
		// {"productId":"sword","purchaseToken":"t-sword","purchaseState":0,"acknowledged":true}.
		// The signature covers exactly these UTF-8 bytes.
		String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku + "\",\"purchaseState\":0,\"acknowledged\":" + acknowledged + "}";
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(signer);
		signature.update(json.getBytes(StandardCharsets.UTF_8));
		BillingClient.addTestPurchase(RuntimeEnvironment.getApplication(), json, Base64.getEncoder().encodeToString(signature.sign()));
	}

	@Test
	public void purchasesAreCheckedAndHandledByKind() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair app = generator.generateKeyPair();
		// getEncoded gives the X.509 form of the public key, and it is passed on as Base64 text.
		EngineWithKey.key = Base64.getEncoder().encodeToString(app.getPublic().getEncoded());
		Context context = RuntimeEnvironment.getApplication();
		own("sword", true, app.getPrivate());
		own("coins", false, app.getPrivate());
		// Shield's signature is made with an unrelated key pair, so it cannot verify against the
		// published key.
		own("shield", true, generator.generateKeyPair().getPrivate()); // signed with another key
		// Play knows sword, gold and gem as products, while coins and shield exist only as owned
		// purchases.
		for (String sku : new String[] {"sword", "gold", "gem"}) {
			BillingClient.addTestProduct(context, sku, sku, "", "$1");
		}
		GameHarness.launch();
		BillingCommandHandler engine = (BillingCommandHandler) FatApp.gBillingBridge.getNativeProxy();
		engine.dispatchCommand(0, null, 0);
		engine.dispatchCommand(1, new String[] {"coins", "sword", "shield", "gold", "gem"}, 1); // coins consumable

		// The restore after the data: the acknowledged non-consumable again, the consumable once
		// (consumed), the purchase with a bad signature never.
		runUntil(() -> engineGot("a(4, null, false)"));
		assertTrue(engineGot("aa(6, sword, 0, false)"));
		assertTrue(engineGot("aa(6, coins, 0, true)"));
		engine.dispatchCommand(2, null, 0);
		runUntil(() -> count("a(4, null, false)") == 2);
		assertEquals(2, count("aa(6, sword, 0, false)"));
		// Coins appear once over both restores because the first handling consumed them; sword
		// appears in each restore.
		assertEquals(1, engineCalls().stream().filter(call -> call.startsWith("aa(6, coins")).count());
		assertFalse(engineCalls().stream().anyMatch(call -> call.contains("shield")));

		// A start of an owned product reports it owned without a flow.
		engine.dispatchCommand(3, "sword", 0);
		// Starting an owned product gives a third sword report and no a(7) result.
		runUntil(() -> count("aa(6, sword, 0, false)") == 3);
		assertFalse(engineGot("a(7, sword, false)"));

		// Queued starts: a repeated start is one start; once one flow starts, the others are cancelled.
		engine.dispatchCommand(3, "gold", 0);
		engine.dispatchCommand(3, "gold", 0);
		engine.dispatchCommand(3, "gem", 0);
		runUntil(() -> engineGot("a(7, gold, false)"));
		assertEquals(1, count("a(5, gold, false)"));
		// Gem is expected to be cancelled before gold's own a(7) arrives.
		assertTrue(engineCalls().indexOf("a(7, gem, false)") >= 0);
		assertTrue(engineCalls().indexOf("a(7, gem, false)") < engineCalls().indexOf("a(7, gold, false)"));
	}
}
