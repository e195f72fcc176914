/*
 * Keeps one shared native ad and turns it into an inflated ad view on request. Callers use
 * getAdView, which builds a view only from an ad that has loaded and has not been clicked. It
 * requests a new ad once the old one is clicked or a minute has passed since the last request.
 * fetchAd starts each load, and the listener's callbacks update the shared loading, success and
 * click flags. prepareView fills the layout from the ad and registers it for clicks.
 */
package com.ixtevan.muviz.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.facebook.appevents.AppEventsLogger;
import com.ixtevan.muviz.R;

public class NativeAdUtil {

	/**
	 * Created eagerly when the class loads, so every getInstance call shares the same ad and
	 * flags.
	 */
	private static final NativeAdUtil _INSTANCE = new NativeAdUtil();
	private final String AD_PLACEMENT_ID = "YOUR_PLACEMENT_ID";
	/**
	 * 1 * 60 * 1000 = 60000 milliseconds between automatic refreshes.
	 */
	private final long AD_REFRESH_RATE = 1 * 60 * 1000;//1 minute
	private boolean isLoading;
	private boolean isLoadSuccess;
	private boolean isClicked;
	private NativeAd nativeAd;
	private long lastAdRequest;

	public static NativeAdUtil getInstance(){
		return _INSTANCE;
	}

	private NativeAdUtil(){

	}

	/**
	 * Returns null when no ad has loaded yet, the last load failed, or the ad was clicked.
	 */
	public View getAdView(Context ctx){
		View adView = null;
		if(nativeAd!=null && isLoadSuccess && !isClicked){
			adView = prepareView(nativeAd,ctx);
		}
		// The view is built above before this refresh, so a stale ad is still shown once while its
		// replacement loads.
		if(isClicked || (System.currentTimeMillis() > lastAdRequest + AD_REFRESH_RATE)){
			fetchAd(ctx);
		}
		return adView;
	}

	public void fetchAd(final Context ctx){
		// While a load is pending, calls do nothing, so requests never overlap.
		if(!isLoading){
			Log.d("AdUtil","Ad Requested");
			nativeAd = new NativeAd(ctx, AD_PLACEMENT_ID);
			nativeAd.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					isLoadSuccess = false;
					isLoading = false;
					Log.d("AdUtil","Ad Load Failed: "+adError.getErrorMessage());
				}

				@Override
				public void onAdLoaded(Ad ad) {
					isLoadSuccess = true;
					isLoading = false;
					Log.d("AdUtil","Ad Loaded");
				}

				@Override
				public void onAdClicked(Ad ad) {
					// A click forces a new request, and fetchAd clears isClicked again when it
					// starts one.
					isClicked = true;
					fetchAd(ctx);
					AppEventsLogger.newLogger(ctx).logEvent("ad_clicked");
				}
			});
			// Flags are reset before loadAd, so a load callback always sees and overwrites the
			// fresh state.
			isLoading = true;
			isLoadSuccess = false;
			isClicked = false;
			lastAdRequest = System.currentTimeMillis();
			nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
		}
	}

	private View prepareView(NativeAd nativeAd,Context ctx){
		RelativeLayout adView = (RelativeLayout) LayoutInflater.from(ctx).inflate(R.layout.native_ad_layout,null);
		// Create native UI using the ad metadata.
		ImageView nativeAdIcon = adView.findViewById(R.id.app_icon);
		TextView nativeAdTitle = adView.findViewById(R.id.title_text);
		TextView nativeAdBody = adView.findViewById(R.id.body_text);
		MediaView nativeAdMedia = adView.findViewById(R.id.media_view);
		TextView nativeAdSocialContext = adView.findViewById(R.id.context_text);
		TextView nativeAdCallToAction = adView.findViewById(R.id.cta_text);

		// Setting the Text
		nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());

		// Downloading and setting the ad icon.
		NativeAd.Image adIcon = nativeAd.getAdIcon();
		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

		// Downloading and setting the AD media view.
		nativeAdMedia.setVisibility(View.GONE);
		if(Commons.isWifiConnected(ctx)){
			nativeAdMedia.setNativeAd(nativeAd);
			nativeAdMedia.setVisibility(View.VISIBLE);
		}

		// Add AdChoices icon
		LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choice_container);
		AdChoicesView adChoicesView = new AdChoicesView(ctx, nativeAd, false);
		// Index 0 puts the AdChoices view ahead of any other children in the container.
		adChoicesContainer.addView(adChoicesView, 0);

		nativeAd.registerViewForInteraction(adView);
		return adView;
	}
}
