/*
 * Checks that after start AdMob is the current banner provider and Sydalix the current
 * interstitial provider, and that both managers report adready 0.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvarex.mabad.MabBannerManager;
import com.galvarex.mabad.MabInterstitialManager;

import org.junit.Test;

import java.util.List;

public class BaseActivityTest extends GameHost {

	@Test
	public void startRegistersProvidersAndPreloadsBoth() {
		launch();
		assertEquals("AdMob", MabBannerManager.GetInstance().GetCurrentProviderName());
		assertEquals("Sydalix", MabInterstitialManager.GetInstance().GetCurrentProviderName());
		List<String> messages = takeMessages();
		assertTrue(messages.toString(), messages.contains("bannermanager adready 0"));
		assertTrue(messages.toString(), messages.contains("interstitialmanager adready 0"));
	}
}
