package com.galvarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galvarex.mabad.MabBannerManager;
import com.galvarex.mabad.MabInterstitialManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): runs BaseActivity in Robolectric and does what the native game would, while
 * the game's messages are printed as they come. It is not part of the test run.
 */
public class GameStart extends GameHost {

	@Test
	public void run() {
		// Log output goes to standard output next to the game's messages.
		ShadowLog.stream = System.out;
		launch();
		MabBannerManager.GetInstance().SetAdVisible(true);
		idleFor(1000);
		MabInterstitialManager.GetInstance().ShowAd();
		// The Sydalix video starts the player for result; the shadow hands over its intent.
		Intent player = shadowOf(activity).getNextStartedActivityForResult().intent;
		System.out.println("Video player started on " + player.getData());
		// Reports the player's end as the real player would when the video is done.
		shadowOf(activity).receiveResult(player, Activity.RESULT_OK, null);
		MabBannerManager.GetInstance().SetAdVisible(false);
		idleFor(1000);
		// Exercises the managers' pause and resume handling.
		controller.pause().resume();
		idleFor(1000);
	}
}
