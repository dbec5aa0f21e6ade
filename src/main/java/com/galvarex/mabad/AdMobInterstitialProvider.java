/*
 * Loads and shows AdMob interstitials using three flags: loading while a request is out, ready
 * once an ad arrives, and showing between show and dismissal. load builds a new InterstitialAd per
 * request and does nothing while any flag is set; most listener callbacks act only on events from
 * that current ad. After dismissal the next load is posted after preloadDelaySeconds, and after a
 * failed request retryTask tells MabInterstitialManager to move to its next provider. Events are
 * reported to the activity as "interstitialmanager ..." messages.
 */
package com.galvarex.mabad;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.galvarex.BaseActivity;
import com.galvarex.Natives;

import java.util.Date;

public class AdMobInterstitialProvider implements AdListener,
		InterstitialProvider {

	public AdMobInterstitialProvider(String publisherId) {
		interstitialAd = null;
		testMode = false;
		loading = false;
		ready = false;
		showing = false;
		lastRequestFailed = false;
		attempts = 0;
		// Preload 2 seconds after dismissal by default; a negative delay turns automatic
		// preloading off.
		preloadDelaySeconds = 2.0F;
		retryDelayMs = 10000L;
		handler = new DelayHandler();
		System.out.println("AdMob SDK Version 4.1.0");
		// Starting at the epoch makes getSecondsSinceLastAd return the seconds since 1970 until an
		// ad is shown.
		lastShownTime = new Date(0L);
		adUnitId = publisherId;

		// With a single provider the modulo in SwitchToNextProvider lands on the same index, so
		// this retries this provider.
		retryTask = new Runnable() {
			@Override
			public void run() {
				MabInterstitialManager.GetInstance().SwitchToNextProvider();
			}
		};
		preloadTask = new Runnable() {
			@Override
			public void run() {
				load();
			}
		};
		activity = Natives.getBaseActivity();
	}

	public final String getName() {
		return "AdMob";
	}

	/**
	 * With interstitialAd null, callbacks from the old ad fail the identity checks and are
	 * ignored.
	 */
	public final void destroy() {
		pause();
		if (interstitialAd != null) {
			interstitialAd.stopLoading();
			interstitialAd = null;
		}
	}

	public final void disableTestMode() {
		testMode = false;
	}

	public final void load() {
		// Blocks overlapping requests and keeps a ready or on-screen ad from being replaced.
		if (loading || ready || showing)
			return;
		System.out.println("Requesting interstitial from admob");

		AdRequest adRequest = new AdRequest();
		if (testMode) {
			// Test ads are requested for these devices and the emulator.
			adRequest.addTestDevice("D5B241F88F0937EDDA093F2B3F7858D5");
			adRequest.addTestDevice("13F03A689E83A962800BC1C8E5BB07F5");
			adRequest.addTestDevice("C3A750518922A3C1EBED9ABD7B9333FB");
			adRequest.addTestDevice("7D7D43C5FA8871A43E80C5E5035575BB");
			adRequest.addTestDevice("7AC90359E2305C804CD7DC1728A935C0");
			adRequest.addTestDevice("1EFF95A95AD11AB6B8B0CFC152B8DAAB");
			adRequest.addTestDevice("1241ABE477CF80F3FA2BFBFBD2DE2F24");
			adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		}
		adRequest.setTesting(testMode);
		interstitialAd = new InterstitialAd(activity, adUnitId);
		interstitialAd.setAdListener(this);
		interstitialAd.loadAd(adRequest);
		loading = true;
	}

	/**
	 * ready is cleared so the same ad is not shown twice, and showing keeps load blocked until
	 * onDismissScreen.
	 */
	public final void show() {
		if (loading || !ready)
			return;
		System.out.println("Showing admob interstitial");
		interstitialAd.show();
		showing = true;
		ready = false;
		lastShownTime = new Date();

		activity.queueGenericMessage("interstitialmanager adstarted", 0);
	}

	public final boolean isReady() {
		return ready;
	}

	public final boolean isDownloading() {
		return loading;
	}

	public final void setPreloadDelay(float delayInSeconds) {
		preloadDelaySeconds = delayInSeconds;
	}

	public final float getSecondsSinceLastAd() {
		// Example: shown 90500 ms ago gives 90.5.
		return (new Date().getTime() - lastShownTime.getTime()) / 1000.0F;
	}

	public void onDismissScreen(Ad ad) {

		if (interstitialAd == ad) {
			showing = false;
			ready = false;
			activity.queueGenericMessage("interstitialmanager adfinished", 0);
			// The delay is truncated to whole milliseconds: 1.2345 seconds gives 1234 ms.
			if (preloadDelaySeconds >= 0.0F) {

				long refreshTime = SystemClock.uptimeMillis()
						+ (long) (preloadDelaySeconds * 1000F);
				handler.postAtTime(preloadTask, refreshTime);
			}
		}
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		if (errorCode == AdRequest.ErrorCode.NO_FILL) {
			System.out.println("No interstitial ad retrieved.  This is ok.");
		} else {
			System.out.println(errorCode);
		}

		// Set for every failure, even from an older ad, but only the current ad's failure clears
		// loading and schedules retryTask.
		lastRequestFailed = true;

		if (interstitialAd == ad) {
			loading = false;
			ready = false;
			long refreshTime = SystemClock.uptimeMillis() + retryDelayMs;
			boolean posted = handler.postAtTime(retryTask, refreshTime);
			assert posted;
			if( errorCode == AdRequest.ErrorCode.NO_FILL ) {
				activity.queueGenericMessage("interstitialmanager adnotfilled", 0);
			} else {
				activity.queueGenericMessage("interstitialmanager aderror", errorCode.ordinal());
			}

		} else {
			System.out
					.println("Failure message for unknown ad");
		}
	}

	public void onLeaveApplication(Ad ad) {
		activity.queueGenericMessage("interstitialmanager adclickthrough", 0);
	}

	public void onPresentScreen(Ad ad) {

	}

	public void onReceiveAd(Ad ad) {
		System.out.println("didReceiveInterstitial");
		if (interstitialAd == ad) {
			loading = false;
			ready = true;
			activity.queueGenericMessage("interstitialmanager adready", 0);
		}
	}

	public final void onActivityResult(int requestCode, int resultCode) {
	}

	/**
	 * Flags are untouched, so a preload posted by resume is ignored by load if a request is still
	 * marked loading.
	 */
	public final void pause() {
		handler.removeCallbacks(retryTask);
		handler.removeCallbacks(preloadTask);
	}

	public final void resume() {
		// No preload is posted while an ad is on screen or with a negative delay; the default 2.0
		// seconds gives 2000 ms.
		if (!showing && preloadDelaySeconds >= 0.0F) {
			long refreshTime = SystemClock.uptimeMillis() + (long)(preloadDelaySeconds * 1000F);

			handler.postAtTime(preloadTask, refreshTime);
		}
	}

	protected InterstitialAd interstitialAd;
	protected String adUnitId;
	protected boolean testMode;
	protected boolean loading;
	protected boolean ready;
	protected boolean showing;
	protected boolean lastRequestFailed;
	protected BaseActivity activity;
	int attempts;
	float preloadDelaySeconds;
	protected long retryDelayMs;
	private Runnable retryTask;
	private Runnable preloadTask;
	Date lastShownTime;
	private DelayHandler handler;

	/**
	 * Used only to post Runnables; messages are ignored.
	 */
	protected final class DelayHandler extends Handler {

		public final void handleMessage(Message msg) {
		}

	}

}
