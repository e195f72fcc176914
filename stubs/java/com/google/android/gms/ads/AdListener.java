package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener (Google Mobile Ads, an ad service not rebuilt here). No ad is
 * ever loaded, so only the callback the app overrides is kept: onAdClosed, which the app's
 * FullscreenAdUtil calls when there is no ad to show.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
