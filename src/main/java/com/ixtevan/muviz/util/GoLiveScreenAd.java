/*
 * Loads one MoPub native ad, rendered through a Google Play Services renderer into
 * golive_ad_layout, and hands out views of it through getAdView. getAdView builds a view only
 * while the ad is loaded and unclicked, and each built view raises numberOfShows. A click, or more
 * than three shows, triggers fetchAd. fetchAd resets the click flag, the show count and the load
 * flags before requesting. Load state is shared between the network callbacks, the click listener
 * and getAdView through the singleton's fields.
 */
package com.ixtevan.muviz.util;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;
import com.ixtevan.muviz.R;

public class GoLiveScreenAd {
    private final String AD_PLACEMENT_ID = "YOUR_MOPUB_NATIVE_AD_UNIT_ID";
    private final String TAG = getClass().getName();
    private static final GoLiveScreenAd _INSTANCE = new GoLiveScreenAd();

    private NativeAd nativeAd;
    private boolean isLoadSuccess;
    private boolean isLoading;
    private boolean isClicked;
    /**
     * Counts views built from the current ad; reset to 0 by each new request.
     */
    private int numberOfShows = 0;

    public static GoLiveScreenAd getInstance() {
        return _INSTANCE;
    }

    private GoLiveScreenAd() {
    }

    private View prepareView(final NativeAd nativeAd, final Context context) {
        AdapterHelper adapterHelper = new AdapterHelper(context, 0, 3);
        View adView = adapterHelper.getAdView(
                null,
                null,
                nativeAd,
                new ViewBinder.Builder(0).build()
        );

        // The listener is replaced on every call, so the context from the latest view is the one
        // used for the refetch after a click.
        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {

            }

            @Override
            public void onClick(View view) {
                isClicked = true;
                // fetchAd clears isClicked when it starts a request, so the flag stays set only if
                // a request is already in flight; getAdView then keeps retrying the fetch until
                // one starts.
                fetchAd(context);
            }
        });
        numberOfShows++;
        return adView;
    }

    public void fetchAd(final Context context) {
        if (!isLoading) {
            Log.d(TAG, "Ad Requested");

            MoPubNative moPubNative = new MoPubNative(context, AD_PLACEMENT_ID, new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd ad) {
                    // Kept as the ad to render; it stays in place across later requests until a
                    // new load replaces it.
                    nativeAd = ad;
                    isLoadSuccess = true;
                    isLoading = false;
                    Log.d(TAG, "Ad Loaded");
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    isLoadSuccess = false;
                    isLoading = false;
                    Log.d(TAG, "Ad Load Failed: " + errorCode);
                }

            });
            MediaViewBinder mediaViewBinder = new MediaViewBinder.Builder(R.layout.golive_ad_layout)
                    .titleId(R.id.title_text)
                    .textId(R.id.ad_desc)
                    .mediaLayoutId(R.id.media_view)
                    .iconImageId(R.id.app_icon)
                    .callToActionId(R.id.cta_text)
                    .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                    .build();
            moPubNative.registerAdRenderer(new GooglePlayServicesAdRenderer(mediaViewBinder));

            // Resets state before the request so a new ad starts fresh; until onNativeLoad fires,
            // getAdView returns null even though nativeAd still holds the previous ad.
            isLoading = true;
            isLoadSuccess = false;
            isClicked = false;
            numberOfShows = 0;
            moPubNative.makeRequest();
        }
    }

    // Returns the loaded ad view, refreshing the ad after a click or too many shows
    public View getAdView(Context context) {
        View adView = null;
        if (nativeAd != null && isLoadSuccess && !isClicked) {
            adView = prepareView(nativeAd, context);
        }
        // After a load, the first four calls each return a view and raise numberOfShows to 4. The
        // fourth call then passes 4 > 3 and starts a fetch, which zeroes the count and clears
        // isLoadSuccess, so later calls return null until the new ad arrives.
        if (isClicked || numberOfShows > 3) {
            fetchAd(context);
        }

        // Callers must handle null, returned when no ad is loaded, a load failed, or the ad was
        // clicked.
        return adView;
    }
}
