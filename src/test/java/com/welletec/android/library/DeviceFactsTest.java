/*
 * These tests call FatApp's statics without launching the game, and they change the JVM-wide
 * default time zone and proxy properties. Because of that, each test is followed by a restore.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.TimeZone;

/** The device facts the engine asks for. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
	/**
	 * Captured when the class loads, before any test sets a zone.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void restore() {
		TimeZone.setDefault(ZONE);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** As the engine calls it through JNI: the method is private. */
	private static Object[] proxy() throws Exception {
		// The method is private, so reflection is needed to call it.
		Method method = FatApp.class.getDeclaredMethod("getHTTPProxy");
		method.setAccessible(true);
		return (Object[]) method.invoke(null);
	}

	@Test
	@Config(qualifiers = "pt-rPT")
	public void engineGetsLanguageTimeZoneAndProxy() throws Exception {
		assertEquals("pt-PT", FatApp.getCurrentLanguage());
		// The same pt-rPT locale gives the region form from FatApp but only the language from
		// NativeGateway.
		assertEquals("pt", NativeGateway.getCurrentLanguage());
		TimeZone.setDefault(TimeZone.getTimeZone("America/Denver"));
		assertEquals("America/Denver", FatApp.getNativeTimeZone());
		System.setProperty("http.proxyHost", "10.1.2.3");
		System.setProperty("http.proxyPort", "3128");
		// The port property is text, but the result holds it as the Integer 3128.
		assertArrayEquals(new Object[] { "10.1.2.3", 3128 }, proxy());
	}

	@Test
	public void chineseAndPortugueseRules() {
		// Each pair is a qualifier and the expected language. Mainland and Singapore map to
		// zh-Hans, and Taiwan maps to zh-Hant. An explicit script overrides the region, so Hans
		// with HK and Hant with CN keep their scripts. Brazilian Portuguese is plain "pt".
		String[][] cases = { { "zh-rCN", "zh-Hans" }, { "zh-rSG", "zh-Hans" }, { "zh-rTW", "zh-Hant" },
				{ "b+zh+Hans+HK", "zh-Hans" }, { "b+zh+Hant+CN", "zh-Hant" }, { "pt-rBR", "pt" } };
		for (String[] item : cases) {
			RuntimeEnvironment.setQualifiers(item[0]);
			// The qualifier doubles as the failure message.
			assertEquals(item[0], item[1], FatApp.getCurrentLanguage());
		}
	}

	@Test
	public void proxyWithoutHostOrPort() throws Exception {
		// With neither property set both entries are null; a host without a port leaves only the
		// port null.
		assertArrayEquals(new Object[] { null, null }, proxy());
		System.setProperty("http.proxyHost", "proxy.lan");
		assertArrayEquals(new Object[] { "proxy.lan", null }, proxy());
	}
}
