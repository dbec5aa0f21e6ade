/*
 * Drives the banner manager and its AdMob provider after a full launch, stepping the main looper
 * and checking the messages the manager queues. The tests cover sliding in and out on show and
 * hide, retry timing after failures, click-through, refresh across pause and resume, and provider
 * switching and teardown. Each test starts with the launch messages drained, so only its own
 * messages show up.
 */
package com.galvarex.mabad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.galvarex.GameHost;
import com.google.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class BannerJobsTest extends GameHost {
	private MabBannerManager banners;
	private AdMobBannerProvider banner;

	@Before
	public void launchWithBanner() {
		launch();
		banners = MabBannerManager.GetInstance();
		banner = (AdMobBannerProvider) banners.GetCurrentProvider();
		takeMessages();
	}

	/**
	 * Keeps only banner messages, since the interstitial manager queues into the same list.
	 */
	private List<String> bannerMessages() {
		return takeMessages().stream().filter(m -> m.startsWith("bannermanager")).collect(Collectors.toList());
	}

	@Test
	public void showSlidesInAndHideSlidesOutThenRefreshes() {
		banners.SetAdVisible(true);
		idleFor(1000);
		assertTrue(banners.IsAdVisible());
		assertEquals(View.VISIBLE, banner.adView.getVisibility());
		assertEquals(Arrays.asList("bannermanager adshown 0"), bannerMessages());
		banners.SetAdVisible(false);
		idleFor(1000);
		assertFalse(banners.IsAdVisible());
		assertEquals(View.INVISIBLE, banner.adView.getVisibility());
		assertEquals(Arrays.asList("bannermanager adhidden 0"), bannerMessages());
		// No refresh shows up during the slides; a refreshed ad is expected within the next 19000
		// ms.
		idleFor(19000);
		assertEquals(Arrays.asList("bannermanager adready 0"), bannerMessages());
	}

	@Test
	public void failureRetriesOnceAfterTenSecondsAndStaleRequestIsSentAgain() {
		banner.onFailedToReceiveAd(banner.adView, AdRequest.ErrorCode.NO_FILL);
		banner.onFailedToReceiveAd(banner.adView, AdRequest.ErrorCode.NETWORK_ERROR);
		// Two failures in a row give two messages, NO_FILL as adnotfilled 0 and NETWORK_ERROR as
		// aderror 2, but only one retry: nothing at 9900 ms and one adready at 10000 ms.
		idleFor(9900);
		assertEquals(Arrays.asList("bannermanager adnotfilled 0", "bannermanager aderror 2"), bannerMessages());
		idleFor(100);
		assertEquals(Arrays.asList("bannermanager adready 0"), bannerMessages());

		banner.load();
		// stopLoading leaves the first load unanswered, so the second load right after it is
		// expected to send nothing.
		banner.adView.stopLoading(); // the request is never answered
		banner.load();
		idleFor(0);
		assertEquals(Collections.emptyList(), bannerMessages());
		// Backdating the last request by 181 s makes it count as stale, so the third load is
		// expected to request again and get an ad.
		banner.lastRequestTime = new Date(System.currentTimeMillis() - 181000);
		banner.load();
		idleFor(0);
		assertEquals(Arrays.asList("bannermanager adready 0"), bannerMessages());
	}

	@Test
	public void clickQueuesClickThrough() {
		banners.SetAdVisible(true);
		idleFor(1000);
		bannerMessages();
		banner.adView.performClick();
		assertEquals(Arrays.asList("bannermanager adclickthrough 0"), bannerMessages());
	}

	@Test
	public void pauseRemovesRefreshAndResumeQueuesItAgain() {
		banners.SetAdVisible(true);
		idleFor(1000);
		controller.pause();
		bannerMessages();
		// While paused, no refresh comes in 30000 ms; after resume, one is expected within 20000
		// ms.
		idleFor(30000);
		assertEquals(Collections.emptyList(), bannerMessages());
		controller.resume();
		idleFor(20000);
		assertTrue(bannerMessages().contains("bannermanager adready 0"));
	}

	@Test
	public void switchWrapsRoundAndDeinitDestroysEveryProviderAndDropsQueuedPreload() {
		// An empty ad unit id makes this provider fail, giving aderror 0 when it is switched to. A
		// second switch wraps back to the first provider.
		AdMobBannerProvider failing = new AdMobBannerProvider((ViewGroup) banner.adView.getParent(), "");
		banners.AddProvider(failing);
		banners.SwitchToNextProvider();
		idleFor(0);
		assertEquals(Arrays.asList("bannermanager aderror 0"), bannerMessages());
		banners.SwitchToNextProvider();
		idleFor(0);
		assertEquals(Arrays.asList("bannermanager adready 0"), bannerMessages());
		banners.PreloadAd();
		banners.Deinit();
		idleFor(0); // the queued preload no longer reaches a manager with no providers
		assertNull(banner.adView);
		assertNull(failing.adView);
		// Deinit is expected to drop the singleton, so GetInstance now gives a different manager.
		assertNotSame(banners, MabBannerManager.GetInstance());
	}
}
