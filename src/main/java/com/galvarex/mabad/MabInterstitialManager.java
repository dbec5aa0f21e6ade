/*
 * Singleton that routes interstitial calls to the provider at currentProviderIndex. Providers call
 * SwitchToNextProvider after a failed request; it advances the index with wrap-around and loads
 * the new provider at once on the calling thread. PreloadAd instead posts the load to a Handler
 * bound to the thread that first called GetInstance. onPause remembers whether the current
 * provider was mid-download, and onResume resumes every provider, then posts a fresh load in that
 * case.
 */
package com.galvarex.mabad;

import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;

public class MabInterstitialManager {
	private static MabInterstitialManager instance = null;

	private MabInterstitialManager() {
		providers = new ArrayList<InterstitialProvider>();
		currentProviderIndex = 0;
		preloadOnResume = false;
		handler = new Handler();
	}

	public static MabInterstitialManager GetInstance() {
		if (instance == null) {
			instance = new MabInterstitialManager();
		}
		return instance;
	}

	public void AddProvider(InterstitialProvider provider) {
		providers.add(provider);
	}

	protected InterstitialProvider GetCurrentProvider() {
		return providers.get(currentProviderIndex);
	}

	public String GetCurrentProviderName() {
		return GetCurrentProvider().getName();
	}

	public void SwitchToNextProvider() {
		int numProviders = providers.size();
		currentProviderIndex++;
		currentProviderIndex %= numProviders;
		// Unlike PreloadAd this loads immediately; with 2 providers, index 1 becomes 2 % 2 = 0.
		GetCurrentProvider().load();
	}

	public void Deinit() {

		for (InterstitialProvider provider : providers)
			provider.destroy();
		providers.clear();
		handler.removeCallbacksAndMessages(null);
		// The next GetInstance builds a new manager with an empty provider list.
		instance = null;
	}

	public void PreloadAd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				GetCurrentProvider().load();
			}
		});
	}

	public void ShowAd() {
		GetCurrentProvider().show();
	}

	public boolean IsAdReady() {
		return GetCurrentProvider().isReady();
	}

	public boolean IsAdDownloading() {
		return GetCurrentProvider().isDownloading();
	}

	public void SetPreloadDelayAfterShown(float delayInSeconds) {
		GetCurrentProvider().setPreloadDelay(delayInSeconds);
	}

	public float GetTimeSinceLastAd() {
		return GetCurrentProvider().getSecondsSinceLastAd();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		GetCurrentProvider().onActivityResult(requestCode, resultCode);
	}

	public void onPause() {
		// Read before the providers are paused, because SydalixInterstitialProvider.pause clears
		// its downloading flag.
		preloadOnResume = IsAdDownloading();
		for (InterstitialProvider provider : providers)
			provider.pause();
	}

	public void onResume() {
		for (InterstitialProvider provider : providers)
			provider.resume();
		if (preloadOnResume) {
			PreloadAd();
		}
	}

	protected ArrayList<InterstitialProvider> providers;
	protected int currentProviderIndex;
	protected boolean preloadOnResume;
	private Handler handler;

}
