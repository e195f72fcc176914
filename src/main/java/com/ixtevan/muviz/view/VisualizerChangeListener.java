package com.ixtevan.muviz.view;

/**
 * Callbacks of VizDataGenerator while music plays without audio data: onLoading after a short
 * silence, onSwitchToRandom after a long one, onSwitchToNormal when data arrives again.
 */
public interface VisualizerChangeListener {

    void onSwitchToRandom();

    void onSwitchToNormal();

    void onLoading();
}
