/*
 * Lazily created singleton that routes calls to the banner provider at currentProviderIndex and
 * rotates through providers in order. Loads and visibility changes are posted to a Handler bound
 * to the thread that first called GetInstance, so they run there later rather than in the caller.
 * Deinit destroys all providers, cancels the posted work and drops the singleton.
 */
package com.galvarex.mabad;

import android.os.Handler;

import java.util.ArrayList;

public class MabBannerManager {
	private static MabBannerManager instance = null;

	private MabBannerManager() {
		providers = new ArrayList<BannerProvider>();
		currentProviderIndex = 0;
		handler = new Handler();
	}

	public static MabBannerManager GetInstance() {
		if (instance == null) {
			instance = new MabBannerManager();
		}
		return instance;
	}

	public void AddProvider(BannerProvider provider) {
		providers.add(provider);
	}

	protected BannerProvider GetCurrentProvider() {
		// Needs at least one provider; with none, get(0) throws IndexOutOfBoundsException.
		return providers.get(currentProviderIndex);
	}

	public String GetCurrentProviderName() {
		return GetCurrentProvider().getName();
	}

	public void SwitchToNextProvider() {
		int numProviders = providers.size();
		currentProviderIndex++;
		// Wraps after the last provider: with 3 providers, index 2 becomes 3 % 3 = 0.
		currentProviderIndex %= numProviders;
		PreloadAd();
	}

	public void Deinit() {

		for (BannerProvider provider : providers)
			provider.destroy();
		providers.clear();
		handler.removeCallbacksAndMessages(null);
		instance = null;
	}

	public void PreloadAd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Looks the manager up again when the task runs; Deinit drops the tasks still queued.
				GetInstance().GetCurrentProvider().load();
			}
		});
	}

	public void SetAdVisible(final boolean show) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				GetInstance().GetCurrentProvider().setVisible(show);
			}
		});
	}

	public boolean IsAdVisible() {
		return GetCurrentProvider().isVisible();
	}

	public void onPause() {
		for (BannerProvider provider : providers)
			provider.pause();
	}

	/**
	 * Only the current provider is resumed, though onPause paused all; a load is posted only if
	 * the banner is showing.
	 */
	public void onResume() {
		GetCurrentProvider().resume();
		if (IsAdVisible()) {
			PreloadAd();
		}
	}

	protected ArrayList<BannerProvider> providers;
	protected int currentProviderIndex;
	private Handler handler;

}
