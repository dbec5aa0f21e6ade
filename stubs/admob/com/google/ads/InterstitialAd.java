// Stand-in for the AdMob SDK, which no registry here serves: a full-screen ad. A load answers on
// the main thread: an ad when the ad unit id is set, else INVALID_REQUEST. show presents the ad,
// which then closes at once.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final String adUnitId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		request.answer(handler, this, listener, adUnitId);
	}

	public void show() {
		handler.post(new Runnable() {
			public void run() {
				listener.onPresentScreen(InterstitialAd.this);
				listener.onDismissScreen(InterstitialAd.this);
			}
		});
	}

	public void stopLoading() {
		handler.removeCallbacksAndMessages(null);
	}
}
