/*
 * Exercises the video-ad SDK directly on a plain Activity against the test ad server. The tests
 * cover downloading a video into the files directory at its advertised size, taking one request's
 * ads in turn before asking again, reusing stored videos and evicting the least recently used, the
 * result codes for no ad and bad downloads, and handing the stored video to a player. Each test
 * first clears the SDK's static download state so one test's download does not carry into the
 * next.
 */
package com.sydalix.sdk.android.videoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galvarex.GameHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SydalixAdTest extends GameHost {
	private Activity host;
	private final List<Integer> results = new ArrayList<Integer>();

	@Before
	public void initialize() {
		SydalixAdPrepare._Request = null;
		SydalixAdPrepare._Ad = null;
		SydalixAdPrepare._FilePath = null;
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Points the SDK at the server that GameHost started.
		SydalixAd.Initialize(host, new ContextualInfo(2520, "publisher", serverUrl));
	}

	private int download() {
		SydalixAd.DownloadAd(host, results::add, SydalixAd.Placement.Default);
		// Idling the looper delivers the listener's result; the last one added belongs to this
		// download.
		shadowOf(Looper.getMainLooper()).idle();
		return results.get(results.size() - 1);
	}

	private File stored(String name) {
		return new File(host.getFilesDir(), CacheInterface.getSydalixSignature() + name);
	}

	@Test
	public void downloadStoresVideoAtAdvertisedSize() {
		// 1 is the listener result for a downloaded ad.
		assertEquals(1, download());
		assertEquals(4096, stored("intro.mp4").length());
		assertEquals(stored("intro.mp4").getAbsolutePath(), SydalixAdPrepare.getFilePath());
	}

	@Test
	public void nextDownloadTakesNextAdThenNewRequestWithPreviousSession() throws Exception {
		server.addAd("second.mp4", new byte[100], 100, false);
		download();
		download();
		// The second download takes the request's second ad without asking again. The third, with
		// the request done, asks again and passes the first session's id, 1.
		assertEquals(1, server.requests.size());
		assertTrue(stored("second.mp4").isFile());
		download();
		assertEquals(2, server.requests.size());
		assertEquals(1, new JSONObject(server.requests.get(1)).getInt("previousSessionId"));
	}

	@Test
	public void cachedVideoIsReusedAndLeastRecentlyUsedIsEvictedFirst() throws Exception {
		server.addAd("second.mp4", new byte[4096], 4096, false);
		download();
		download();
		Thread.sleep(20); // file times step in milliseconds
		assertEquals(1, download()); // a new request, whose first ad is stored already
		// The intro video was fetched only once, so the stored copy was reused.
		assertEquals(1, (int) server.downloads.get("/video/intro.mp4"));
		// Two 4096-byte videos make 8192 bytes, so asking for the limit minus 6000 overshoots by
		// 2192. Deleting the oldest, second.mp4, leaves 4096 + limit - 6000, which fits. intro.mp4
		// stays because its reuse touched it last.
		new CacheInterface(host, null).requestSpace(CacheInterface.CACHE_SIZE_LIMIT - 6000);
		assertTrue(stored("intro.mp4").isFile());
		assertFalse(stored("second.mp4").exists());
	}

	@Test
	public void noAdGives204AndBadVideoOrFailingServerGives500() throws Exception {
		server.clearAds();
		// No ads gives 204. A file shorter than advertised, 100 bytes against 200, gives 500, and
		// so does a server failing with 503.
		assertEquals(204, download());
		server.addAd("short.mp4", new byte[100], 200, false);
		assertEquals(500, download());
		server.failStatus = 503;
		assertEquals(500, download());
	}

	@Test
	public void showAdGrantsThePlayerTheMountedVideoForResult() throws Exception {
		try {
			// Before any download there is no video, so ShowAd throws InvalidAdException.
			SydalixAd.ShowAd(host, 0xbeef);
			fail("nothing is mounted");
		} catch (InvalidAdException expected) {
		}
		download();
		SydalixAd.ShowAd(host, 0xbeef);
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(0xbeef, started.requestCode);
		assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
		assertTrue((started.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Opening the player's URI is expected to read the full 4096-byte video, although the file
		// is private to the app.
		assertEquals(4096, host.getContentResolver().openInputStream(started.intent.getData()).readAllBytes().length);
	}
}
