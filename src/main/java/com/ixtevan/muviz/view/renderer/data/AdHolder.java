/*
 * Loads a single native ad per holder and shows it in a caller-supplied container. The first
 * loadAd call starts an asynchronous load, and its listener stores the loaded ad and builds a view
 * from it. Later calls skip loading and, once the ad exists, rebuild a fresh view from the stored
 * ad in the new container.
 */
package com.ixtevan.muviz.view.renderer.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.ixtevan.muviz.R;

public class AdHolder {

    private NativeAd nativeAd;
    private boolean isInitialized;
    private final String AD_PLACEMENT_ID = "YOUR_PLACEMENT_ID";

    public void loadAd(final Context ctx, final ViewGroup container) {
        if (!isInitialized) {
            // Set before the request starts, so calls made while the load is pending start no
            // second request and show nothing. After onError, nativeAd stays null and later calls
            // also show nothing.
            isInitialized = true;
            // nativeAd is only set once the ad has actually loaded
            NativeAd mAd = new NativeAd(ctx, AD_PLACEMENT_ID);
            mAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d("FAN Ad", "Error loading Ad: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("FAN Ad", "AdLoaded");
                    nativeAd = (NativeAd) ad;
                    // Uses the container from the first call, which may differ from containers
                    // passed to later calls.
                    addViewToContainer(nativeAd, ctx, container);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("FAN Ad", "Ad Clicked");
                }
            });
            mAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        } else if (nativeAd != null) {
            addViewToContainer(nativeAd, ctx, container);
        }
    }

    private void addViewToContainer(NativeAd ad, Context ctx, ViewGroup container) {
        // Clearing first keeps repeated calls from stacking ad views in the same container.
        container.removeAllViews();
        View adView = getAdView(ad, ctx);
        container.addView(adView);
        adView.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.abc_fade_in));
        // The container is made visible only after the ad view is attached.
        container.setVisibility(View.VISIBLE);
    }

    private View getAdView(NativeAd nativeAd, Context ctx) {
        // Inflating with a null parent leaves the view detached until addViewToContainer adds it.
        RelativeLayout adView = (RelativeLayout) LayoutInflater.from(ctx)
                .inflate(R.layout.feed_ad_layout, null);

        ImageView nativeAdIcon = adView.findViewById(R.id.app_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.title_text);
        TextView nativeAdDesc = adView.findViewById(R.id.ad_desc);
        MediaView nativeAdMedia = adView.findViewById(R.id.media_view);
        TextView nativeAdCallToAction = adView.findViewById(R.id.cta_text);

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdDesc.setText(nativeAd.getAdBody());

        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        nativeAdMedia.setNativeAd(nativeAd);
        nativeAdMedia.setVisibility(View.VISIBLE);

        LinearLayout adChoiceContainer = adView.findViewById(R.id.ad_choice_container);
        AdChoicesView adChoicesView = new AdChoicesView(ctx, nativeAd, false);
        // Index 0 puts the AdChoices view ahead of any existing children.
        adChoiceContainer.addView(adChoicesView, 0);

        // A new view is registered on every call, since each call inflates its own layout.
        nativeAd.registerViewForInteraction(adView);
        return adView;
    }
}
