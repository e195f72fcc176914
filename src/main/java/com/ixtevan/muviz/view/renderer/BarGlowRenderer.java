package com.ixtevan.muviz.view.renderer;

/**
 * Bars with a neon glow.
 */
public class BarGlowRenderer extends BarRenderer {

    public BarGlowRenderer() {
        neon = true;
    }
}
