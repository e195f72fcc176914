package com.ixtevan.muviz.util;

import android.app.Activity;

import com.ixtevan.muviz.view.renderer.data.RendererBean;

import java.util.Arrays;
import java.util.List;

/**
 * Process-wide singleton for the rewarded video that applies a pro design for free. Ads are a
 * service not rebuilt here: nothing loads a video, so isLoadSuccess stays false, hasAd answers
 * false and pro designs lead to Go Pro.
 */
public class RewardedAdUtil {

    private static final RewardedAdUtil _INSTANCE = new RewardedAdUtil();
    // Both would be set by loading a video, which never happens here.
    private Settings settings;
    private boolean isLoadSuccess;

    private RewardedAdUtil() {
    }

    public static RewardedAdUtil getInstance() {
        return _INSTANCE;
    }

    public boolean hasAd(List<RendererBean> rendererBeans) {
        if (isLoadSuccess && rendererBeans != null) {
            // NO_AD_SHAPES is a comma-separated list compared as text against each bean's shape,
            // e.g. "3,7" with a bean of shape 7 returns false.
            List<String> shapes = Arrays.asList(settings.getStrValue("NO_AD_SHAPES").split(","));
            for (RendererBean rb : rendererBeans) {
                if (shapes.contains("" + rb.getShape())) return false;
            }
        }
        // With a null list the shape filter is skipped and only the load state decides.
        return isLoadSuccess;
    }

    /**
     * Plays the loaded video; onCompleted runs only when it has been watched to the end. With no
     * video loaded nothing happens.
     */
    public void showAd(Activity activity, Runnable onCompleted) {
        if (isLoadSuccess) {
            onCompleted.run();
        }
    }
}
