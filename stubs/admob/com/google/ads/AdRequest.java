// Stand-in for the AdMob SDK, which no registry here serves: the options of one ad request.
package com.google.ads;

import android.os.Handler;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	// The stand-in has no test ads: it answers test and live requests alike.
	public void addTestDevice(String testDevice) {
	}

	public void setTesting(boolean testing) {
	}

	// Answers later on the handler's thread: an ad when the ad unit id is set, else INVALID_REQUEST.
	void answer(Handler handler, final Ad ad, final AdListener listener, final String adUnitId) {
		handler.post(new Runnable() {
			public void run() {
				if (adUnitId == null || adUnitId.isEmpty())
					listener.onFailedToReceiveAd(ad, ErrorCode.INVALID_REQUEST);
				else
					listener.onReceiveAd(ad);
			}
		});
	}
}
