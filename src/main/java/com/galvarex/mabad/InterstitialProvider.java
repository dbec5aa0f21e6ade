/*
 * Operations MabInterstitialManager calls on each interstitial network: loading and showing,
 * readiness and download queries, the delay before preloading after a shown ad, time since the
 * last ad, and lifecycle hooks.
 */
package com.galvarex.mabad;

public interface InterstitialProvider {

	public abstract String getName();

	public abstract void destroy();

	public abstract void load();

	public abstract boolean isReady();

	public abstract void show();

	public abstract void onActivityResult(int requestCode, int resultCode);

	public abstract boolean isDownloading();

	public abstract void setPreloadDelay(float delayInSeconds);

	public abstract float getSecondsSinceLastAd();

	public abstract void pause();

	public abstract void resume();
}
