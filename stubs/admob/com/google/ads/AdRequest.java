// Stand-in for the AdMob SDK, which no registry here serves: the options of one ad request.
package com.google.ads;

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
}
