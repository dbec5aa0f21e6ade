package com.galvarex;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.util.Pair;

import com.sydalix.adserver.StubAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs BaseActivity in Robolectric with the stand-in Sydalix server up on the port of the
 * sydalix_server_url setting; the main looper alone drives time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
	protected StubAdServer server;
	protected String serverUrl;
	protected ActivityController<BaseActivity> controller;
	protected BaseActivity activity;

	/**
	 * A fresh server for each test, starting with the same single ad.
	 */
	@Before
	public void startServer() throws IOException {
		// Ad downloads run at once when asked for; their results still come through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		serverUrl = RuntimeEnvironment.getApplication().getString(R.string.sydalix_server_url);
		// Listens on the port of the string resource the app sends its ad requests to.
		server = new StubAdServer(Uri.parse(serverUrl).getPort());
		// One ad whose 4096 bytes match its advertised size.
		server.addAd("intro.mp4", new byte[4096], 4096, true);
	}

	@After
	public void stopServer() {
		// Tests that destroy the activity themselves set controller to null, so it is not torn
		// down twice.
		if (controller != null)
			controller.pause().stop().destroy();
		server.stop();
	}

	protected void launch() {
		// setup drives the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(BaseActivity.class).setup();
		activity = controller.get();
	}

	protected void idleFor(long millis) {
		// Moves the main looper's clock forward and runs the tasks due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The game's messages since the last call, each as "message value". */
	protected List<String> takeMessages() {
		List<String> messages = new ArrayList<String>();
		// Drains the queue, so each call returns only the messages that are new.
		for (Pair<String, Integer> message; (message = activity.genericMessages.poll()) != null;)
			messages.add(message.first + " " + message.second);
		return messages;
	}
}
