// Stand-in for the AdMob SDK, which no registry here serves: the options of one ad request.
package com.google.ads;

import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	private final Set<String> testDevices = new HashSet<String>();
	private boolean testing = false;

	public void addTestDevice(String testDevice) {
		testDevices.add(testDevice);
	}

	public void setTesting(boolean testing) {
		this.testing = testing;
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
