package com.ixtevan.muviz.util;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

/**
 * Process-wide singleton for the fullscreen ad shown before a free design goes live. Ads are a
 * service not rebuilt here, so no ad is ever loaded: showAd has nothing to show and the
 * listener's onAdClosed runs at once.
 */
public class FullscreenAdUtil {

    private static final FullscreenAdUtil _INSTANCE = new FullscreenAdUtil();

    private FullscreenAdUtil() {
    }

    public static FullscreenAdUtil getInstance() {
        return _INSTANCE;
    }

    public void showAd(Activity activity, AdListener listener) {
        listener.onAdClosed();
    }
}
