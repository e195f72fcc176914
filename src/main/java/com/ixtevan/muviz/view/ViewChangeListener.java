package com.ixtevan.muviz.view;

import android.content.res.Configuration;

/**
 * Callbacks of an IVizView for configuration changes and for the system bars being hidden
 * (true) or shown (false).
 */
public interface ViewChangeListener {

    void onConfigurationChanged(Configuration newConfig);

    void onSystemUiChanged(boolean isFullscreen);
}
