/*
 * Keeps one shared MoPub interstitial and tracks its lifecycle through isLoading and
 * isLoadSuccess, which the listener callbacks update. showAd is the entry point: it starts a fetch
 * when nothing is loaded or loading. It shows the ad only once the request counter exceeds a
 * frequency read from Settings, then resets the counter and prefetches the next ad. When an
 * interstitial is shown, a service call is sent. destroy releases whichever interstitial is
 * current.
 */
package com.ixtevan.muviz.util;

import android.app.Activity;
import android.util.Log;

import com.PinkiePie;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.ixtevan.muviz.service.ServiceHelper;

public class FullscreenAd {

    private final String AD_PLACEMENT_ID = "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID";
    private final String TAG = getClass().getName();
    /**
     * Created eagerly at class load; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final FullscreenAd _INSTANCE = new FullscreenAd();

    private MoPubInterstitial ad;
    /**
     * Set only by the listener callbacks and cleared whenever a new request starts, so it
     * describes the current ad object alone.
     */
    private boolean isLoadSuccess;
    private boolean isLoading;
    private long adRequestCount;

    private FullscreenAd() {
    }

    public static FullscreenAd getInstance() {
        return _INSTANCE;
    }

    private void fetchAd(final Activity activity) {
        // Skips the request while one is in flight; after a load or failure, a new interstitial
        // replaces the current one.
        if (!isLoading) {
            Log.d(TAG, "Ad Requested");
            ad = new MoPubInterstitial(activity, AD_PLACEMENT_ID);
            ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    isLoadSuccess = true;
                    isLoading = false;
                    Log.d(TAG, "Ad Loaded");
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    isLoadSuccess = false;
                    isLoading = false;
                    Log.d(TAG, "Ad Load Failed: " + errorCode);
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    // Notifies the service through the activity's base context each time the
                    // interstitial is displayed.
                    Commons.sendServiceCall(activity.getBaseContext(), ServiceHelper.SHOW_VIEW_FOR_ACTIVITY);
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {

                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {

                }
            });
            // Flags are set before loading starts so that a callback arriving afterwards
            // overwrites them with the outcome.
            isLoading = true;
            isLoadSuccess = false;
            // Loading is delegated to the PinkiePie stub
            PinkiePie.DianePie();
        }
    }

    public void destroy() {
        if (ad != null) {
            ad.destroy();
        }
    }

    public void setAdRequestCount(long adRequestCount) {
        this.adRequestCount = adRequestCount;
    }

    // Shows the loaded ad once enough requests have passed, then prefetches the next one
    public void showAd(final Activity activity) {
        Settings settings = new Settings(activity);

        if (!isLoading && (ad == null || !isLoadSuccess)) {
            fetchAd(activity);
        }
        // With a frequency of 2 and a counter starting at 0, the fourth, seventh and tenth calls
        // pass this check, because the counter must exceed 2 and the increment below leaves it at
        // 1 after each reset; an unloaded ad just defers the show.
        if (ad != null && isLoadSuccess && adRequestCount > settings.getIntValue("FULLSCREEN_AD_FREQUENCY")) {
            adRequestCount = 0;
            // Showing is delegated to the PinkiePie stub
            PinkiePie.DianePieNull();
            // Requests the next interstitial straight away; this clears isLoadSuccess, so nothing
            // shows until it loads.
            fetchAd(activity);
        }
        adRequestCount++;
    }
}
