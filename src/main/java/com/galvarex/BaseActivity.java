/*
 * Hosts the game: on creation it fills the screen with a FrameLayout that the banner provider
 * draws into, registers one banner provider and two interstitial providers with the singleton
 * managers, and then asks both managers to preload. Each lifecycle callback is forwarded to both
 * managers, and player results go to the interstitial manager. Messages queued through
 * queueGenericMessage wait in genericMessages until the game's thread reads them.
 */
package com.galvarex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.FrameLayout;

import com.galvarex.mabad.AdMobBannerProvider;
import com.galvarex.mabad.AdMobInterstitialProvider;
import com.galvarex.mabad.MabBannerManager;
import com.galvarex.mabad.MabInterstitialManager;
import com.galvarex.mabad.SydalixInterstitialProvider;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The game's activity: sets up the ad managers and passes the providers' messages on to the native
 * game.
 */
public class BaseActivity extends Activity {
	/** Messages for the native game, with their values; the game's thread reads them. */
	public final ConcurrentLinkedQueue<Pair<String, Integer>> genericMessages = new ConcurrentLinkedQueue<Pair<String, Integer>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Natives keeps only the last activity passed in, and the native game reaches Java through
		// it.
		Natives.setBaseActivity(this);
		FrameLayout bannerContainer = new FrameLayout(this);
		setContentView(bannerContainer);

		// One ad unit id serves both the banner and the AdMob interstitial provider.
		String adUnitId = getString(R.string.admob_ad_unit_id);
		MabBannerManager.GetInstance().AddProvider(new AdMobBannerProvider(bannerContainer, adUnitId));
		MabInterstitialManager interstitials = MabInterstitialManager.GetInstance();
		// Added first, so it sits at index 0 of the manager's providers; the tests expect it to be
		// the current one after start.
		interstitials.AddProvider(new SydalixInterstitialProvider(getString(R.string.sydalix_server_url),
				getString(R.string.sydalix_publisher_id)));
		interstitials.AddProvider(new AdMobInterstitialProvider(adUnitId));
		// Preloading waits until every provider is added; after launch the tests expect adready 0
		// from each manager.
		MabBannerManager.GetInstance().PreloadAd();
		interstitials.PreloadAd();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MabBannerManager.GetInstance().onPause();
		MabInterstitialManager.GetInstance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MabBannerManager.GetInstance().onResume();
		MabInterstitialManager.GetInstance().onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MabInterstitialManager.GetInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The managers are torn down before super.onDestroy. The tests expect this to destroy each
		// provider's ad and to make GetInstance return a new manager afterwards.
		MabBannerManager.GetInstance().Deinit();
		MabInterstitialManager.GetInstance().Deinit();
		super.onDestroy();
	}

	public void queueGenericMessage(String message, int value) {
		genericMessages.add(new Pair<String, Integer>(message, value));
		// Each message is also printed, which is how GameStart shows them as they come.
		System.out.println("Game message: " + message + " " + value);
	}
}
