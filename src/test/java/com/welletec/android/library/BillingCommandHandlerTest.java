package com.welletec.android.library;

import static com.welletec.GameHarness.engineCalls;
import static com.welletec.GameHarness.engineGot;
import static com.welletec.GameHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.welletec.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's billing requests reach Play Billing (stand-in) and its answers come back numbered. */
@RunWith(RobolectricTestRunner.class)
public class BillingCommandHandlerTest {
	public static long count(String call) {
		return engineCalls().stream().filter(call::equals).count();
	}

	@Test
	public void requestsReachPlayBillingAndAnswersReachTheEngine() {
		GameHarness game = GameHarness.launch();
		BillingCommandHandler engine = (BillingCommandHandler) FatApp.gBillingBridge.getNativeProxy();
		BillingClient.addTestProduct(RuntimeEnvironment.getApplication(), "gold", "Gold (Quarterback)", "A bag", "$1");

		engine.dispatchCommand(0, null, 0); // connect
		runUntil(() -> engineGot("a(0, null, true)")); // can purchase

		engine.dispatchCommand(1, new String[] {"gold", "gem"}, 1); // data, then the automatic restore
		runUntil(() -> engineGot("a(4, null, false)"));
		assertTrue(engineGot("a(3, null, false)"));
		String data = engineCalls().stream().filter(call -> call.startsWith("a(2, ")).findFirst().get();
		assertEquals("only the product Play knows", 1, data.split("ProductData@").length - 1);

		engine.dispatchCommand(2, null, 0); // restore
		runUntil(() -> count("a(4, null, false)") == 2);

		engine.dispatchCommand(3, "gold", 0); // purchase, cancelled before its flow starts
		engine.dispatchCommand(4, null, 0);
		runUntil(() -> engineGot("a(7, gold, false)"));
		assertTrue(engineGot("a(5, gold, false)"));

		engine.dispatchCommand(3, "gold", 0); // the flow starts and ends unpaid
		runUntil(() -> count("a(7, gold, false)") == 2);
		assertEquals(2, count("a(5, gold, false)"));

		engine.dispatchCommand(3, "gem", 0); // Play has no such product
		runUntil(() -> engineGot("a(8, gem, false)"));
		assertTrue(engineCalls().stream().noneMatch(call -> call.startsWith("aa(")));

		game.main.pause();
		engine.dispatchCommand(2, null, 0); // a restore asked for while paused is sent on resume
		game.main.resume();
		runUntil(() -> count("a(4, null, false)") == 3);

		// The connection drops under a product query; the next client asks for it and for the
		// products asked for meanwhile.
		BillingClient.addTestProduct(RuntimeEnvironment.getApplication(), "ruby", "Ruby", "A stone", "$2");
		BillingClient.dropTestConnections(RuntimeEnvironment.getApplication());
		engine.dispatchCommand(1, new String[] {"gold"}, 1);
		engine.dispatchCommand(1, new String[] {"gold", "ruby"}, 1);
		runUntil(() -> engineCalls().stream().filter(call -> call.startsWith("a(2, ")).count() == 2);
		data = engineCalls().stream().filter(call -> call.startsWith("a(2, ")).reduce((first, second) -> second).get();
		assertEquals(2, data.split("ProductData@").length - 1);
	}
}
