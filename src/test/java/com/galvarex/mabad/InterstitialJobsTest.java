/*
 * Drives the interstitial manager through its two providers against the test ad server. The tests
 * cover preloading, showing the video through the player activity and its result, the delay before
 * the next preload, impressions missed when nothing was ready, failing over between providers on
 * no fill or server errors, and pause, resume and teardown. Results are checked through the
 * manager's state, the queued messages and the request bodies the server recorded.
 */
package com.galvarex.mabad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galvarex.BaseActivity;
import com.galvarex.GameHost;
import com.google.ads.AdRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class InterstitialJobsTest extends GameHost {
	private final MabInterstitialManager interstitials() {
		return MabInterstitialManager.GetInstance();
	}

	private List<String> interstitialMessages() {
		return takeMessages().stream().filter(m -> m.startsWith("interstitialmanager")).collect(Collectors.toList());
	}

	/**
	 * Reads availableImpressions from the body of the server's most recent request.
	 */
	private int lastAvailableImpressions() throws Exception {
		return new JSONObject(server.requests.get(server.requests.size() - 1)).getInt("availableImpressions");
	}

	@Test
	public void preloadDownloadsThenIsReady() {
		// Built by hand instead of with launch so the looper has not run yet. The first queued
		// task is the banner's preload and the second starts the interstitial download.
		controller = Robolectric.buildActivity(BaseActivity.class).create().start().resume();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).runOneTask(); // the banner's preload
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(interstitials().IsAdDownloading());
		assertFalse(interstitials().IsAdReady());
		// The download itself ran at once, but its result waits on the looper, so the manager
		// shows downloading until this idle.
		idleFor(0);
		assertFalse(interstitials().IsAdDownloading());
		assertTrue(interstitials().IsAdReady());
		assertEquals(Arrays.asList("interstitialmanager adready 0"), interstitialMessages());
	}

	@Test
	public void showSydalixVideoThenFinishAndPreloadAfterSetDelay() {
		launch();
		interstitialMessages();
		// Before any ad has been shown, the time since the last ad is Float.MAX_VALUE.
		assertEquals(Float.MAX_VALUE, interstitials().GetTimeSinceLastAd(), 0);
		interstitials().ShowAd();
		ShadowActivity.IntentForResult player = shadowOf(activity).getNextStartedActivityForResult();
		// 0xbeef is the request code the manager is expected to start the player with.
		assertEquals(0xbeef, player.requestCode);
		shadowOf(activity).receiveResult(player.intent, Activity.RESULT_OK, null);
		// RESULT_OK is reported as adfinished -1, the value of Activity.RESULT_OK.
		assertEquals(Arrays.asList("interstitialmanager adstarted 0", "interstitialmanager adfinished -1"),
				interstitialMessages());
		assertTrue(interstitials().GetTimeSinceLastAd() < 5);
		idleFor(10000);
		// No request follows by itself within 10000 ms of the show, so there is one request in
		// all.
		assertEquals(1, server.requests.size());

		interstitials().PreloadAd();
		idleFor(0);
		interstitials().SetPreloadDelayAfterShown(3);
		interstitials().ShowAd();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		// The delay is given in seconds: with 3, the next request comes at 3000 ms after the
		// result, not at 2900 ms.
		idleFor(2900);
		assertEquals(2, server.requests.size());
		idleFor(100);
		assertEquals(3, server.requests.size());
	}

	@Test
	public void showWithNothingReadyRegistersAvailableImpression() throws Exception {
		// With no ads on the server nothing is ready, so ShowAd starts no player and queues no
		// message.
		server.clearAds();
		launch();
		interstitialMessages();
		interstitials().ShowAd();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(Arrays.asList(), interstitialMessages());
		interstitials().PreloadAd();
		idleFor(0);
		// The missed show is counted once and sent with the next request; the request after that
		// carries 0.
		assertEquals(1, lastAvailableImpressions());
		interstitials().PreloadAd();
		idleFor(0);
		assertEquals(0, lastAvailableImpressions());
	}

	@Test
	public void noFillAndServerErrorsFailOverToTheNextProvider() {
		server.clearAds();
		launch();
		// With no ads the launch preload reports adnotfilled 0; within 10000 ms the manager has
		// moved to AdMob and has an ad ready.
		assertEquals(Arrays.asList("interstitialmanager adnotfilled 0"), interstitialMessages());
		idleFor(10000);
		assertEquals("AdMob", interstitials().GetCurrentProviderName());
		assertTrue(interstitials().IsAdReady());

		server.failStatus = 500;
		AdMobInterstitialProvider admob = (AdMobInterstitialProvider) interstitials().GetCurrentProvider();
		admob.onFailedToReceiveAd(admob.interstitialAd, AdRequest.ErrorCode.NETWORK_ERROR);
		assertTrue(interstitialMessages().contains("interstitialmanager aderror 2"));
		int requests = server.requests.size();
		idleFor(10000);
		assertEquals("Sydalix", interstitials().GetCurrentProviderName());
		// While the server fails with 500, the move back to Sydalix is expected to take four
		// requests within 10000 ms, and another 10000 ms moves on to AdMob again.
		assertEquals(requests + 4, server.requests.size());
		idleFor(10000);
		assertEquals("AdMob", interstitials().GetCurrentProviderName());
	}

	@Test
	public void showAdMobInterstitialThenLoadTwoSecondsAfterClose() {
		launch();
		// Switch to AdMob first so ShowAd shows its interstitial instead of a video.
		interstitials().SwitchToNextProvider();
		idleFor(0);
		interstitialMessages();
		interstitials().ShowAd();
		idleFor(0);
		assertEquals(Arrays.asList("interstitialmanager adstarted 0", "interstitialmanager adfinished 0"),
				interstitialMessages());
		// The next load is expected 2000 ms after the close: not ready at 1900 ms, ready at 2000
		// ms.
		idleFor(1900);
		assertFalse(interstitials().IsAdReady());
		idleFor(100);
		assertTrue(interstitials().IsAdReady());
	}

	@Test
	public void downloadCutByPauseStartsAgainOnResumeAndDeinitDestroysProvidersAndDropsQueuedPreload() {
		launch();
		MabInterstitialManager manager = interstitials();
		// Index 1 is the AdMob provider, added second in BaseActivity.onCreate.
		AdMobInterstitialProvider admob = (AdMobInterstitialProvider) manager.providers.get(1);
		idleFor(2000);
		manager.ShowAd();
		manager.PreloadAd();
		// One looper task starts the new download and the pause cuts it off; resume is then
		// expected to send a fresh request.
		shadowOf(Looper.getMainLooper()).runOneTask();
		controller.pause();
		int requests = server.requests.size();
		controller.resume();
		idleFor(0);
		assertTrue(server.requests.size() > requests);
		manager.PreloadAd();
		// Destroying the activity runs Deinit, so the preload queued just before is expected to
		// reach no provider. controller is cleared so GameHost's teardown does not destroy the
		// activity a second time.
		controller.pause().stop().destroy();
		controller = null;
		idleFor(0);
		assertNull(admob.interstitialAd);
		assertNotSame(manager, interstitials());
	}
}
