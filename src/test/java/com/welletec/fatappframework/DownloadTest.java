/*
 * Runs FatAppDownload against an HttpServer on a free local port and checks what reaches the
 * engine. The nested Engine shadow appends each callback to got, and answer steps GameHarness
 * until an entry for the handle appears. serve opens three paths: /data records the request and
 * replies with the given bytes, /missing replies 404, and /slow holds its reply until release
 * opens. stop opens release first so that a held /slow handler can return.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welletec.GameHarness;
import com.welletec.fatappframework.util.HandleMap;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** The engine's downloads, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadTest.Engine.class)
// The launching test first: FatAppDownload takes the product name for its User-Agent when first used.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadTest {
	/** Takes the engine's place for the download callbacks, keeping what it is handed. */
	@Implements(value = FatAppDownload.class, isInAndroidSdk = false)
	public static class Engine {
		/**
		 * Static, so entries from earlier tests stay in the list, and answer picks them by handle.
		 * A copy-on-write list lets answer stream over it while a callback appends.
		 */
		static final List<Object[]> got = new CopyOnWriteArrayList<>();

		/**
		 * A completion is stored as four elements and a failure, below, as one, and the tests tell
		 * them apart by that length.
		 */
		@Implementation
		protected static void downloadCompleted(int handle, int[] sizes, byte[][] slices, String date) {
			got.add(new Object[] { handle, sizes, slices, date });
		}

		@Implementation
		protected static void downloadFailed(int handle) {
			got.add(new Object[] { handle });
		}
	}

	/**
	 * Filled on the server's thread. ConcurrentHashMap rejects null values, so a /data request
	 * without a User-Agent, Cookie or Content-Type header makes its put throw.
	 */
	private final Map<String, String> request = new ConcurrentHashMap<>();
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Opened once /slow has written its reply.
	 */
	private final CountDownLatch served = new CountDownLatch(1);
	private HttpServer server;

	private String serve(byte[] body) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data", exchange -> {
			request.put("method", exchange.getRequestMethod());
			request.put("agent", exchange.getRequestHeaders().getFirst("User-Agent"));
			request.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
			request.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
			request.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// HttpExchange reads a length of 0 as a chunked body of any length, and -1, which
			// /missing passes, as no body.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/missing", exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.createContext("/slow", exchange -> {
			try {
				release.await();
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, 1);
			exchange.getResponseBody().write(1);
			exchange.close();
			served.countDown();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		release.countDown();
		if (server != null) {
			server.stop(0);
		}
	}

	/** Waits for the engine's one answer about the handle. */
	private static Object[] answer(int handle) {
		GameHarness.runUntil(() -> Engine.got.stream().anyMatch(call -> (int) call[0] == handle));
		return Engine.got.stream().filter(call -> (int) call[0] == handle).findFirst().get();
	}

	@Test
	public void engineGetsTheBodyInSlices() throws Exception {
		GameHarness.launch();
		byte[] body = new byte[2500];
		// Byte i holds i * 7 cut to eight bits; for example, i = 40 gives 280, which is stored as
		// 24.
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i * 7);
		}
		String url = serve(body) + "/data";
		// The arguments are URL, cookie, method, content type and body. The non-ASCII letter
		// checks that the body reaches the server as UTF-8, which is how the handler decodes it.
		int handle = FatAppDownload.getInstance().startDownload(url, "id=5", "POST", "text/plain", "naïve");
		assertNotEquals(0, handle);
		Object[] call = answer(handle);
		assertEquals(4, call.length);

		int[] sizes = (int[]) call[1];
		byte[][] slices = (byte[][]) call[2];
		assertEquals(sizes.length, slices.length);
		assertTrue(sizes.length >= 3);
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		// A slice may be larger than its size, so only its first sizes[i] bytes are joined.
		for (int i = 0; i < sizes.length; i++) {
			assertTrue(sizes[i] <= slices[i].length);
			joined.write(slices[i], 0, sizes[i]);
		}
		assertArrayEquals(body, joined.toByteArray());
		assertTrue((String) call[3], ((String) call[3]).endsWith(" GMT"));

		assertEquals("POST", request.get("method"));
		assertTrue(request.get("agent"), request.get("agent").startsWith("Quarterback/"));
		assertEquals("id=5", request.get("cookie"));
		assertEquals("text/plain", request.get("type"));
		assertEquals("naïve", request.get("body"));
	}

	@Test
	public void failuresAndCancel() throws Exception {
		String base = serve(new byte[0]);
		FatAppDownload downloads = FatAppDownload.getInstance();
		// A string that is not a URL gets handle 0.
		assertEquals(0, downloads.startDownload("no url", null, null, null, null));

		int missing = downloads.startDownload(base + "/missing", null, "GET", null, null);
		assertEquals(1, answer(missing).length);

		int slow = downloads.startDownload(base + "/slow", null, null, null, null);
		// Cancelled while /slow still holds its reply, and the engine hears of it as a failure,
		// with a one-element entry.
		downloads.cancelDownload(slow);
		assertEquals(1, answer(slow).length);
		// the cancelled download's thread ends later and posts nothing more
		release.countDown();
		// Waits until /slow has replied, then steps the harness five times so that anything the
		// download's thread posted would have reached the shadow.
		served.await();
		for (int i = 0; i < 5; i++) {
			GameHarness.step();
		}
		assertEquals(1, Engine.got.stream().filter(call -> (int) call[0] == slow).count());
	}

	@Test
	public void handleMapSkipsZeroAndHandlesInUse() throws Exception {
		HandleMap<String> map = new HandleMap<>();
		Field last = HandleMap.class.getDeclaredField("mLastHandle");
		last.setAccessible(true);
		// With mLastHandle at -1 the next handle would be 0, which is skipped, giving 1. The
		// second time, 1 is held by "a", so 2 follows.
		last.setInt(map, -1);
		assertEquals(1, map.assign_handle("a"));
		last.setInt(map, -1);
		assertEquals(2, map.assign_handle("b"));
	}
}
