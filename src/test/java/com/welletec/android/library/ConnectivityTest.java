package com.welletec.android.library;

import static com.welletec.GameHarness.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welletec.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The engine hears the online status at start and on each network change. Connectivity
 * registers once per process, with the first activity's service, so one launch here.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
	private static List<String> statuses() {
		return engineCalls().stream().filter(c -> c.startsWith("inputOnlineStatus"))
				.map(c -> c.substring("inputOnlineStatus".length())).collect(Collectors.toList());
	}

	private static NetworkInfo connected(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void theEngineHearsTheStatusAtStartAndOnNetworkChanges() {
		GameHarness game = GameHarness.launch();
		ConnectivityManager manager = game.main.get().getSystemService(ConnectivityManager.class);
		ShadowConnectivityManager network = shadowOf(manager);
		assertEquals(1, network.getNetworkCallbacks().size());
		ConnectivityManager.NetworkCallback callback = network.getNetworkCallbacks().iterator().next();

		// Only Wi-Fi and Ethernet count as the second flag; with no network both are false.
		network.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI));
		callback.onAvailable(manager.getActiveNetwork());
		network.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE));
		callback.onAvailable(manager.getActiveNetwork());
		network.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_ETHERNET));
		callback.onLost(manager.getActiveNetwork());
		network.setActiveNetworkInfo(null);
		callback.onAvailable(null);
		assertEquals(Arrays.asList("(false, false)", "(true, true)", "(true, false)", "(false, true)", "(false, false)"),
				statuses());
	}
}
