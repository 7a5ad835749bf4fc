/*
 * Tests that ad requests from the engine, sent through AdController's private dispatchRequest,
 * reach the IronSource SDK classes, and that the answers come back as c(...) calls in the engine
 * log. The main test runs through init, interstitial and rewarded caching and showing, a banner at
 * the top and then the bottom of its column, consent, and the test suite. The other two cover
 * banner requests with no ironsource row, and banner reloads after a failure or a lost activity.
 * Each test launches its own game before it builds the network.
 */
package com.welletec.android.modules;

import static com.welletec.GameHarness.engineGot;
import static com.welletec.android.library.BillingCommandHandlerTest.count;
import static com.welletec.GameHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.AdSettings;
import com.ironsource.mediationsdk.IronSource;
import com.welletec.GameHarness;
import com.welletec.fatapptrunk.Lifecycle;

import insets.ScreenInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Arrays;

/** The engine's ad requests reach LevelPlay (stand-in) and the answers reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class IronSourceAdNetworkTest {
	/**
	 * Set in each test before dispatch or canShow is used, since both act on it.
	 */
	IronSourceAdNetwork ads;

	/**
	 * dispatchRequest is private on AdController, so it is called by reflection. The request's
	 * arguments travel as one Object[].
	 */
	void dispatch(int cmd, Object... args) throws Exception {
		Method method = AdController.class.getDeclaredMethod("dispatchRequest", int.class, Object[].class);
		method.setAccessible(true);
		method.invoke(ads, cmd, args);
	}

	/**
	 * Always asks with kRequestCanShow and the placement "Menu", for the given ad type only.
	 */
	boolean canShow(int adType) throws Exception {
		Method method = AdController.class.getDeclaredMethod("canShow", int.class, Object[].class);
		method.setAccessible(true);
		return (Boolean) method.invoke(ads, AdController.kRequestCanShow, new Object[] {adType, "Menu"});
	}

	@Test
	public void requestsReachLevelPlayAndAnswersReachTheEngine() throws Exception {
		GameHarness game = GameHarness.launch();
		ads = new IronSourceAdNetwork(); // as the engine makes it, through its @Keep constructor
		assertFalse("nothing to show before init", canShow(AdController.kAD_TYPE_INTERSTITIAL));

		// The ironsource row is at index 1, so answers name network 1. It carries an app key, a
		// banner unit, an interstitial unit and an empty last field.
		Object[] rows = {new String[] {"admob", "x"}, new String[] {"ironsource", "appkey", "banner-unit", "interstitial-unit", ""}};
		dispatch(AdController.kRequestInit, rows, false);
		assertTrue(engineGot("c(0, [1, 1, appkey])")); // network 1 (its row) started
		// Init finishes asynchronously, so the test waits for its success answer.
		runUntil(() -> engineGot("c(0, [1, 3, Succeeded])"));
		assertTrue(Arrays.equals(new String[] {"LDU"}, AdSettings.dataProcessingOptions));
		assertTrue(canShow(AdController.kAD_TYPE_REWARDED_VIDEO) && canShow(AdController.kAD_TYPE_INTERSTITIAL));

		// The arguments are the network index 1 and the ad type.
		dispatch(AdController.kRequestCache, 1, AdController.kAD_TYPE_INTERSTITIAL);
		runUntil(() -> engineGot("c(1, [1, 2, false])")); // no fill
		dispatch(AdController.kRequestShow, 1, AdController.kAD_TYPE_INTERSTITIAL, "level", "");
		// With nothing cached, the show is answered false at once, with no wait.
		assertTrue(engineGot("c(2, [false])"));
		dispatch(AdController.kRequestShow, 1, AdController.kAD_TYPE_REWARDED_VIDEO, "Coins", "coins", "");
		// The rewarded show answers later, so the test waits for a second c(2, [false]).
		runUntil(() -> GameHarness.engineCalls().stream().filter("c(2, [false])"::equals).count() == 2);

		dispatch(AdController.kRequestCacheBanner);
		runUntil(() -> engineGot("c(1, [1, 3, false])"));
		Activity activity = Lifecycle.gActivity;
		// true places the banner at the top of the column.
		dispatch(AdController.kRequestShowBanner, true);
		ViewGroup column = (ViewGroup) ADFBannerAdView.getBannerView().getParent();
		assertEquals(1, ADFBannerAdView.getBannerView().getChildCount()); // the LevelPlay banner view
		// Top: [inset spacer, banner, filler]; bottom: [filler, banner, inset spacer].
		assertSame(ADFBannerAdView.getBannerView(), column.getChildAt(1));
		// The spacer's height is the top inset, which keeps the banner below it.
		assertEquals(ScreenInsets.getTopInset(activity), column.getChildAt(0).getLayoutParams().height);
		assertEquals(1f, ((LinearLayout.LayoutParams) column.getChildAt(2).getLayoutParams()).weight, 0f);
		// false moves the same banner to the bottom: the filler and spacer swap ends in the same
		// column.
		dispatch(AdController.kRequestShowBanner, false);
		assertSame(ADFBannerAdView.getBannerView(), column.getChildAt(1));
		assertEquals(1f, ((LinearLayout.LayoutParams) column.getChildAt(0).getLayoutParams()).weight, 0f);
		assertEquals(ScreenInsets.getBottomInset(activity), column.getChildAt(2).getLayoutParams().height);
		dispatch(AdController.kRequestHideBanner);
		// Hiding answers the engine and empties the banner view.
		assertTrue(engineGot("c(8, [false, false, 0])"));
		assertEquals(0, ADFBannerAdView.getBannerView().getChildCount());

		dispatch(AdController.kRequestSetGDPRConsent, true);
		dispatch(AdController.kRequestSetCCPAConsent, false);
		// GDPR consent true goes straight to consent, while CCPA consent false becomes do_not_sell
		// "true".
		assertEquals(Boolean.TRUE, IronSource.consent);
		assertEquals("true", IronSource.metaData.get("do_not_sell"));
		dispatch(AdController.kRequestEnableTestSuite);
		dispatch(AdController.kRequestLaunchTestSuite);
		assertEquals("enable", IronSource.metaData.get("is_test_suite"));
		// The launch shows up only as a log line under the IronSource tag.
		assertTrue(ShadowLog.getLogsForTag("IronSource").stream().anyMatch(item -> item.msg.startsWith("launchTestSuite")));
		game.finish();
	}

	@Test
	public void bannerRequestsWithoutAnIronSourceRowDoNothing() throws Exception {
		GameHarness game = GameHarness.launch();
		ads = new IronSourceAdNetwork();
		dispatch(AdController.kRequestInit, new Object[] {new String[] {"admob", "x"}}, false);
		dispatch(AdController.kRequestCacheBanner);
		dispatch(AdController.kRequestShowBanner, true);
		dispatch(AdController.kRequestHideBanner);
		GameHarness.step();
		// With no ironsource row, none of the three banner requests put a view in the banner.
		assertEquals(0, ADFBannerAdView.getBannerView().getChildCount());
		game.finish();
	}

	@Test
	public void aBannerLoadsAgainAfterAFailureOrALostActivity() throws Exception {
		GameHarness game = GameHarness.launch();
		ads = new IronSourceAdNetwork();
		dispatch(AdController.kRequestInit, new Object[] {new String[] {"ironsource", "appkey", "banner-unit", "interstitial-unit", ""}}, false);
		// The ironsource row is the only one here, so the answers name network 0.
		runUntil(() -> engineGot("c(0, [0, 3, Succeeded])"));
		String failed = "c(1, [0, 3, false])";
		dispatch(AdController.kRequestCacheBanner);
		runUntil(() -> count(failed) == 1);
		// Only a fresh request after a failure starts a new load, and it fails again.
		dispatch(AdController.kRequestCacheBanner); // the retry after a failure
		runUntil(() -> count(failed) == 2);

		// The activity goes while a load is under way; the next request comes with none live.
		game.main.pause().stop();
		dispatch(AdController.kRequestCacheBanner);
		game.main.destroy();
		dispatch(AdController.kRequestCacheBanner);
		// Waits until the engine has heard the activity is gone before launching again.
		runUntil(() -> engineGot("nativeActivityDestroy()"));
		game = GameHarness.launch();
		dispatch(AdController.kRequestCacheBanner);
		// The new activity's request loads again, and brings the third failure answer.
		runUntil(() -> count(failed) == 3);
		game.finish();
	}
}
