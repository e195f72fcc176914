/*
 * Wraps the MoPub rewarded-video SDK in one shared instance that starts the SDK once, requests an
 * ad, says whether an ad may be shown, and plays it. Callers go through initAd, then fetchAd, then
 * hasAd and showAd. The boolean flags are shared between these calls and the SDK callbacks.
 * fetchAd and showAd each install their own rewarded-video listener, so once showAd runs, its
 * callbacks take the place of the load callbacks.
 */
package com.ixtevan.muviz.util;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.PinkiePie;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.ixtevan.muviz.service.ServiceHelper;
import com.ixtevan.muviz.view.renderer.data.RendererBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class VideoAd {

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final VideoAd _INSTANCE = new VideoAd();
    private final String AD_PLACEMENT_ID = "YOUR_AD_UNIT_ID";
    private final String TAG = this.getClass().getName();
    private Settings settings;
    /**
     * Stops duplicate requests; set by fetchAd and cleared by either load callback.
     */
    private boolean isLoading;
    /**
     * True only after a load callback succeeds; each new fetch clears it.
     */
    private boolean isLoadSuccess;
    /**
     * Makes initAd run once per process.
     */
    private boolean isInit;

    public static VideoAd getInstance() {
        return _INSTANCE;
    }

    private VideoAd() {

    }

    public void fetchAd() {
        // While a request is pending, extra calls do nothing. After a success or failure the
        // callback clears isLoading, so a later call can request again.
        if (!isLoading) {
            Log.d(TAG, "Ad Requested");
            MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
                @Override
                public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                    isLoadSuccess = true;
                    isLoading = false;
                    Log.d(TAG, "Ad Loaded");
                }

                @Override
                public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                    // isLoadSuccess stays false here because fetchAd cleared it before the
                    // request.
                    isLoading = false;
                    Log.d(TAG, "Ad Failed: " + errorCode.toString());
                }

                @Override
                public void onRewardedVideoStarted(@NonNull String adUnitId) {

                }

                @Override
                public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {

                }

                @Override
                public void onRewardedVideoClicked(@NonNull String adUnitId) {

                }

                @Override
                public void onRewardedVideoClosed(@NonNull String adUnitId) {

                }

                @Override
                public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {

                }
            });
            isLoading = true;
            // Clearing this makes hasAd and showAd treat the ad as unavailable until the new load
            // succeeds.
            isLoadSuccess = false;
            PinkiePie.DianePie();
        }
    }

    public boolean hasAd(List<RendererBean> rendererBeans) {
        if (isLoadSuccess && rendererBeans != null) {
            // NO_AD_SHAPES holds comma-separated shape values, compared as strings. For example,
            // "3,7" becomes ["3","7"], so any bean whose shape is 7 turns into "7" and blocks the
            // ad.
            List<String> shapes = Arrays.asList(settings.getStrValue("NO_AD_SHAPES").split(","));
            for (RendererBean rb : rendererBeans) {
                if (shapes.contains("" + rb.getShape())) return false;
            }
        }
        // Reached with a null or empty bean list, or with no match, so the load result alone
        // decides.
        return isLoadSuccess;
    }

    public void initAd(final Activity activity, final AdInitListener listener) {
        if (!isInit) {
            // Set before the SDK starts, so a second call is ignored even during initialisation,
            // and its listener is never notified.
            isInit = true;
            // hasAd reads its shape list from this Settings object.
            settings = new Settings(activity);
            // Ask the Google mediation adapter for non-personalized ads
            HashMap<String, String> mediatedNetworkConfig = new HashMap<>();
            mediatedNetworkConfig.put("npa", "1");
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(AD_PLACEMENT_ID).withMediatedNetworkConfiguration(GooglePlayServicesAdapterConfiguration.class.getName(), mediatedNetworkConfig).build();
            MoPub.initializeSdk(activity, sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    listener.onAdInitiated();
                }
            });
        }
    }

    public void showAd(final Activity activity, final VideoAdListener listener) {
        // With no loaded ad this does nothing, and the listener is never called.
        if (isLoadSuccess) {
            MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
                @Override
                public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {

                }

                @Override
                public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {

                }

                @Override
                public void onRewardedVideoStarted(@NonNull String adUnitId) {
                    // Playback start sends SHOW_VIEW_FOR_ACTIVITY to the app's service.
                    Commons.sendServiceCall(activity.getBaseContext(), ServiceHelper.SHOW_VIEW_FOR_ACTIVITY);
                }

                @Override
                public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {

                }

                @Override
                public void onRewardedVideoClicked(@NonNull String adUnitId) {

                }

                @Override
                public void onRewardedVideoClosed(@NonNull String adUnitId) {

                }

                @Override
                public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                    // The caller is told only on completion; closing the ad or a playback error
                    // does not reach the listener.
                    listener.onVideoCompleted();
                }
            });
            MoPubRewardedVideos.showRewardedVideo(AD_PLACEMENT_ID);
        }
    }
}
