/*
 * Wraps the SydalixAd video SDK as an interstitial provider. The constructor initialises the SDK,
 * load starts a download that onAdDownloaded settles, and show launches the ad whose result comes
 * back through onActivityResult. downloading and ready are the shared state. A download that keeps
 * failing or comes back unfilled schedules retryTask, which moves MabInterstitialManager to its
 * next provider. Timed preloads after a show and on resume happen only once setPreloadDelay sets a
 * non-negative delay, since the default is -1.
 */
package com.galvarex.mabad;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.galvarex.BaseActivity;
import com.galvarex.Natives;
import com.sydalix.sdk.android.videoad.ContextualInfo;
import com.sydalix.sdk.android.videoad.InvalidAdException;
import com.sydalix.sdk.android.videoad.SydalixAd;
import com.sydalix.sdk.android.videoad.UserInfo;

import java.util.Date;

public class SydalixInterstitialProvider implements InterstitialProvider,
		SydalixAd.Listener {
	private String adServerUrl;
	boolean downloading;
	boolean ready;
	int downloadAttempts;
	private Date lastShownTime;
	private float preloadDelaySeconds;
	protected long retryDelayMs;
	private Runnable retryTask;
	private Runnable preloadTask;
	private DelayHandler handler;
	private BaseActivity activity;
	private int appId;
	private String publisherId;

	public SydalixInterstitialProvider(String serverUrl,
			String publisherId) {
		downloading = false;
		ready = false;
		downloadAttempts = 0;
		lastShownTime = null;
		preloadDelaySeconds = -1F;
		retryDelayMs = 10000L;
		handler = new DelayHandler();
		this.adServerUrl = serverUrl;
		appId = 2520;
		this.publisherId = publisherId;
		activity = Natives.getBaseActivity();
		// The SDK is initialised by every provider instance, with the category "game" and a new
		// UserInfo.
		ContextualInfo info = new ContextualInfo(appId, publisherId, serverUrl);
		info.category.add("game");
		SydalixAd.Initialize(activity, info);
		SydalixAd.UpdateUserInfo(new UserInfo());
		System.out.println("Sydalix SDK version: "
				+ SydalixAd.GetSDKVersion());
		retryTask = new Runnable() {
			@Override
			public void run() {
				MabInterstitialManager.GetInstance().SwitchToNextProvider();
			}
		};
		preloadTask = new Runnable() {
			@Override
			public void run() {
				load();
			}

		};
	}

	public final String getName() {
		return "Sydalix";
	}

	public final void destroy() {
		pause();
	}

	/**
	 * The attempt count restarts for each new download; downloading is set only if DownloadAd does
	 * not throw, so after a thrown failure load can be called again at once.
	 */
	public final void load() {
		if (!downloading) {
			downloadAttempts = 0;
			try {
				SydalixAd.DownloadAd(activity, this, SydalixAd.Placement.Default);
				downloading = true;
			} catch (Exception e1) {
				System.out.println("Sydalix Ad Failed.\n");
				e1.printStackTrace();
			}
		}
	}

	public final boolean isReady() {
		return ready;
	}

	public final void show() {
		// Without a ready ad nothing is shown; RegisterAvailableImpression is called instead.
		if (!ready) {

            SydalixAd.RegisterAvailableImpression(activity);
		} else {
			try {
				// onActivityResult matches this request code to learn the ad has finished.
				SydalixAd.ShowAd(activity, 0xbeef);
				activity.queueGenericMessage("interstitialmanager adstarted", 0);
			} catch (InvalidAdException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Flags are cleared whether or not ShowAd threw, so a failed show still needs a new
			// load.
			downloading = false;
			ready = false;
		}
	}

	public final boolean isDownloading() {
		return downloading;
	}

	public final float getSecondsSinceLastAd() {
		// Before any ad is shown this returns Float.MAX_VALUE.
		if (lastShownTime == null) {
			return Float.MAX_VALUE;
		} else {
			return (new Date().getTime() - lastShownTime.getTime()) / 1000F;
		}
	}

	public final void setPreloadDelay(float delayInSeconds) {
		preloadDelaySeconds = delayInSeconds;
	}

	/**
	 * Clearing downloading lets load start a new download after a pause cut the old one short.
	 */
	public final void pause() {
		handler.removeCallbacks(retryTask);
		handler.removeCallbacks(preloadTask);
		downloading = false;
	}

	public final void resume() {
		// Example: a delay of 0.5 seconds posts the preload 500 ms out; nothing is posted while an
		// ad is ready.
		if (!ready && preloadDelaySeconds >= 0.0F) {
			long refreshTime = SystemClock.uptimeMillis()
					+ (long) (preloadDelaySeconds * 1000F);
			handler.postAtTime(preloadTask, refreshTime);
		}
	}

	/**
	 * Other request codes are ignored; resultCode is passed on in the "adfinished" message.
	 */
	public final void onActivityResult(int requestCode, int resultCode) {
		switch (requestCode) {
		case 0xbeef:
			ready = false;
			downloading = false;
			lastShownTime = new Date();
			if (preloadDelaySeconds >= 0.0F) {
				long refreshTime = SystemClock.uptimeMillis()
						+ (long) (preloadDelaySeconds * 1000F);
				handler.postAtTime(preloadTask, refreshTime);
			}
			System.out.println("Ad complete: " + resultCode + ".");
			activity.queueGenericMessage("interstitialmanager adfinished", resultCode);
			break;

		default:
			break;
		}
	}

	private void scheduleRetry() {
		long refreshTime = SystemClock.uptimeMillis() + retryDelayMs;
		boolean posted = handler.postAtTime(retryTask, refreshTime);
		assert posted;
	}

	/**
	 * Result 1 marks the ad ready. Result 500 re-requests up to three times, attempts going 1, 2,
	 * 3, and the next 500 gives up and schedules retryTask. Result 204 is reported as not filled
	 * and also schedules retryTask. Any other value changes nothing and leaves downloading set.
	 */
	public void onAdDownloaded(int result) {
		System.out.println("onAdDownloaded : " + result);
		if (result == 1) {
			downloading = false;
			ready = true;

			activity.queueGenericMessage("interstitialmanager adready", 0);
		} else if (result == 500) {
			if (downloadAttempts >= 3) {
				downloading = false;
				scheduleRetry();
			} else {
				downloadAttempts++;
				try {
					SydalixAd.DownloadAd(activity, this,
							SydalixAd.Placement.Default);
				} catch (Exception e1) {
					downloading = false;
					System.out.println("Sydalix Ad Failed.\n");
					e1.printStackTrace();
				}
			}
		} else if (result == 204) {
			activity.queueGenericMessage("interstitialmanager adnotfilled", 0);
			downloading = false;
			scheduleRetry();
		}
	}

	/**
	 * Used only to post Runnables; messages are ignored.
	 */
	protected final class DelayHandler extends Handler {

		public final void handleMessage(Message msg) {
		}

	}

}
