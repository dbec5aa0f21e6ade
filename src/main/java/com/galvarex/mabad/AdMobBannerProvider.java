/*
 * Drives one AdMob banner view inside a given container. load builds the AdView on first use,
 * parks it above the screen and sends an ad request. The AdListener callbacks then move a shared
 * BannerState and report each event to the activity as a "bannermanager ..." message. setVisible
 * records what the caller wants: showBanner slides the banner in only once one is ready, and
 * hideBanner slides it out, after which load runs again unless a refresh is already queued.
 * Refreshes are posted on refreshHandler 20 seconds after a show, 10 seconds after a failed
 * request, and again on resume.
 */
package com.galvarex.mabad;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.galvarex.BaseActivity;
import com.galvarex.Natives;

import java.util.Date;

public class AdMobBannerProvider implements AdListener, BannerProvider {

    public AdMobBannerProvider(ViewGroup adContainer, String publisherId) {
        adView = null;
        testMode = false;
        bannerShown = false;
        refreshHandler = new RefreshHandler();
        // The delays are in milliseconds: a pending request older than 180000 (3 minutes) counts
        // as stale and is re-sent, a shown banner refreshes after 20000, and a failed request is
        // retried after 10000.
        staleThresholdMs = 180000L;
        refreshDelayMs = 20000L;
        errorRetryDelayMs = 10000L;
        adUnitId = publisherId;
        container = adContainer;
        state = BannerState.IDLE;
        // The same Runnable instance is posted for every refresh, so pause can cancel whichever
        // one is queued with a single removeCallbacks.
        refreshTask = new Runnable() {

            public final void run() {
                load();
            }
        }
        ;
        activity = Natives.getBaseActivity();
    }

    public final String getName() {
        return "AdMob";
    }

    /**
     * Cancels queued refreshes and stops loading before destroying the view; clearing adView means
     * a later load would build a new one.
     */
    public final void destroy() {
        pause();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    public final void disableTestMode() {
        testMode = false;
    }

    /**
     * bannerShown turns true when the slide-in starts, not when it ends, so this reports visible
     * during the animation.
     */
    public final boolean isVisible() {
        return adView != null && bannerShown;
    }

    public void onDismissScreen(Ad ad) {
    }

    /**
     * A no-fill is sent as "adnotfilled", any other error as "aderror" with the error code's
     * ordinal; the retry is skipped while a refresh is already queued, so a failure adds no second
     * post.
     */
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        System.out.println("Failed to receive adMobAd\n");

        if( errorCode == AdRequest.ErrorCode.NO_FILL ) {
            activity.queueGenericMessage("bannermanager adnotfilled", 0);
        } else {
            activity.queueGenericMessage("bannermanager aderror", errorCode.ordinal());
        }

        if (state != BannerState.REFRESH_QUEUED) {
            System.out.println("Refresh in 10\n");
            long refreshTime = SystemClock.uptimeMillis() + errorRetryDelayMs;
            // postAtTime takes an uptimeMillis timestamp, which is why the time base here is
            // SystemClock rather than Date.
            boolean posted = refreshHandler.postAtTime(refreshTask, refreshTime);
            state = BannerState.REFRESH_QUEUED;
            assert posted;
        }
    }

    public void onLeaveApplication(Ad ad) {
        activity.queueGenericMessage("bannermanager adclickthrough", 0);
    }

    public void onPresentScreen(Ad ad) {
    }

    /**
     * If visibility was already requested the banner is shown at once; otherwise it waits for
     * setVisible(true).
     */
    public void onReceiveAd(Ad ad) {
        System.out.println("Received admob banner\n");
        state = BannerState.BANNER_READY;
        activity.queueGenericMessage("bannermanager adready", 0);
        if (visibleRequested)
            showBanner();
    }

    /**
     * Example: in WAITING_ON_REQUEST with the last request 200000 ms ago, 200000 > 180000 so the
     * request is re-sent; at 60000 ms it is skipped. Any other state, including REFRESH_QUEUED
     * when the queued task calls load, sends at once.
     */
    public final void load() {
        boolean doLoad = false;
        if (lastRequestTime != null) {
            // Math.abs counts a backwards jump of the wall clock as elapsed time too.
            doLoad = Math.abs(new Date().getTime() - lastRequestTime.getTime()) > staleThresholdMs;
        }

        // Request unless a request is already pending and not yet stale.
        doLoad = (state != BannerState.WAITING_ON_REQUEST) || doLoad;

        if (doLoad) {
            // State and time are set before the request, so further load calls are ignored until
            // this one answers or goes stale.
            state = BannerState.WAITING_ON_REQUEST;
            lastRequestTime = new Date();
            if (adView == null) {
                System.out.println("Constructing admob banner on thread #" + Thread.currentThread().getId());
                adView = new AdView(activity, AdSize.BANNER, adUnitId);
                adView.setAdListener(this);
                container.addView(adView);
                adView.bringToFront();
                // Moves the new view up by the banner height in pixels (dp height times display
                // density); setFillAfter keeps it there, hidden, until showBanner slides it down.
                TranslateAnimation moveOffScreen = new TranslateAnimation(0.0F, 0.0F, 0.0F,
                        -AdSize.BANNER.getHeight() * activity.getResources().getDisplayMetrics().density);
                moveOffScreen.setFillAfter(true);
                moveOffScreen.setDuration(10L);
                adView.startAnimation(moveOffScreen);
                bannerShown = false;
            }

            AdRequest adRequest = new AdRequest();
            if (testMode) {
                // Test ads are requested for the emulator and these devices.
                adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
                adRequest.addTestDevice("D5B241F88F0937EDDA093F2B3F7858D5");
                adRequest.addTestDevice("13F03A689E83A962800BC1C8E5BB07F5");
                adRequest.addTestDevice("C3A750518922A3C1EBED9ABD7B9333FB");
                adRequest.addTestDevice("7D7D43C5FA8871A43E80C5E5035575BB");
                adRequest.addTestDevice("7AC90359E2305C804CD7DC1728A935C0");
                adRequest.addTestDevice("1EFF95A95AD11AB6B8B0CFC152B8DAAB");
                adRequest.addTestDevice("1241ABE477CF80F3FA2BFBFBD2DE2F24");
                System.out.println("Banners in test mode\n");
            }
            adRequest.setTesting(testMode);
            // Later requests reuse the same AdView; the answer arrives through onReceiveAd or
            // onFailedToReceiveAd.
            adView.loadAd(adRequest);
            System.out.println("Banner loadRequest sent\n");
        }
    }

    /**
     * Queues the 20-second refresh only when neither a refresh nor a request is in flight, so from
     * BANNER_READY it always queues one; the slide-in runs only for a ready banner that is not
     * already shown.
     */
    private void showBanner() {
        if (visibleRequested) {
            // Read before the state moves to REFRESH_QUEUED below, so the slide-in check still
            // sees BANNER_READY.
            boolean isLoaded = state == BannerState.BANNER_READY;
            boolean doRefresh = (state != BannerState.REFRESH_QUEUED) && (state != BannerState.WAITING_ON_REQUEST);
            if (doRefresh) {
                System.out.println("Refresh in 20\n");
                long refreshTime = SystemClock.uptimeMillis() + refreshDelayMs;
                boolean posted = refreshHandler.postAtTime(refreshTask, refreshTime);
                state = BannerState.REFRESH_QUEUED;
                assert posted;
            } else {
                System.out.println("Already refreshing\n");
            }
            if ((adView == null || !bannerShown) && isLoaded) {
                System.out.println("Animating admob banner on thread #" + Thread.currentThread().getId());
                // Slides down from one measured height above over 1000 ms; setFillBefore applies
                // the start offset at once so the banner does not appear in place first.
                TranslateAnimation slideIn = new TranslateAnimation(0.0F, 0.0F, -adView.getMeasuredHeight(), 0.0F);
                slideIn.setFillBefore(true);
                slideIn.setFillAfter(true);
                slideIn.setDuration(1000L);
                slideIn.setAnimationListener(new Animation.AnimationListener() {

                    public final void onAnimationEnd(Animation animation) {
                        onShowAnimationEnd();
                    }

                    public final void onAnimationRepeat(Animation animation) {
                    }

                    public final void onAnimationStart(Animation animation) {
                    }
                }
                );
                
                adView.setVisibility(View.VISIBLE);
                adView.bringToFront();
                adView.startAnimation(slideIn);
                // Set now rather than at animation end, so a hide request during the slide still
                // finds the banner shown.
                bannerShown = true;
                activity.queueGenericMessage("bannermanager adshown", 0);
            }
        }
    }

    private void hideBanner() {
        if (adView != null && bannerShown) {
            // Translating up by the view's bottom coordinate puts its bottom edge at the
            // container's top, fully out of sight.
            TranslateAnimation slideOut = new TranslateAnimation(0.0F, 0.0F, 0.0F, -adView.getBottom());
            slideOut.setFillAfter(true);
            slideOut.setDuration(1000L);
            slideOut.setAnimationListener(new Animation.AnimationListener() {

                public final void onAnimationEnd(Animation animation) {
                    onHideAnimationEnd();
                }

                public final void onAnimationRepeat(Animation animation) {
                }

                public final void onAnimationStart(Animation animation) {
                }
            }
            );
            adView.startAnimation(slideOut);
            bannerShown = false;
            activity.queueGenericMessage("bannermanager adhidden", 0);
        }
    }

    /**
     * Stored first because showBanner and onShowAnimationEnd both read visibleRequested.
     */
    public final void setVisible(boolean value) {
        visibleRequested = value;
        if (visibleRequested)
            showBanner();
        else
            hideBanner();
    }

    /**
     * If visibility was withdrawn while the slide-in ran, the banner is hidden once it finishes.
     */
    public final void onShowAnimationEnd() {
        bannerShown = true;
        if (!visibleRequested)
            hideBanner();
    }

    /**
     * After the slide-out the view is made invisible and a new banner requested so one is ready
     * for the next show, unless a queued refresh will do that.
     */
    public final void onHideAnimationEnd() {
        System.out.println("admobad invis");
        adView.setVisibility(View.INVISIBLE);
        bannerShown = false;
        if (state != BannerState.REFRESH_QUEUED)
            load();
    }

    /**
     * State is left unchanged so resume can tell that a refresh or request was outstanding.
     */
    public final void pause() {
        if (adView != null)
            adView.stopLoading();
        refreshHandler.removeCallbacks(refreshTask);
    }

    /**
     * From IDLE or BANNER_READY nothing is posted; otherwise a refresh is queued 20 seconds out.
     */
    public final void resume() {
        if (state == BannerState.REFRESH_QUEUED || state == BannerState.WAITING_ON_REQUEST) {
            long refreshTime = SystemClock.uptimeMillis() + refreshDelayMs;
            refreshHandler.postAtTime(refreshTask, refreshTime);
            state = BannerState.REFRESH_QUEUED;
        }
    }

    protected AdView adView;
    protected String adUnitId;
    protected boolean testMode;
    protected boolean bannerShown;
    protected ViewGroup container;
    protected BaseActivity activity;
    protected BannerState state;
    private RefreshHandler refreshHandler;
    private long staleThresholdMs;
    private long refreshDelayMs;
    private long errorRetryDelayMs;
    private Runnable refreshTask;
    protected boolean visibleRequested;
    protected Date lastRequestTime;

    /**
     * IDLE before any request, WAITING_ON_REQUEST while loadAd is outstanding, BANNER_READY after
     * a banner arrives, REFRESH_QUEUED while refreshTask is posted.
     */
    enum BannerState {
        IDLE,
        REFRESH_QUEUED,
        WAITING_ON_REQUEST,
        BANNER_READY
    }

    /**
     * Used only to post Runnables, which run on the Looper of the thread that built the provider;
     * messages are ignored.
     */
    protected final class RefreshHandler extends Handler {

        public final void handleMessage(Message msg) {
        }
    }

}
