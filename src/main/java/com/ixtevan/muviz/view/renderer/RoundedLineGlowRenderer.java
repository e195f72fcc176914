package com.ixtevan.muviz.view.renderer;

/**
 * A smooth line with a neon glow.
 */
public class RoundedLineGlowRenderer extends RoundedLineRenderer {

    public RoundedLineGlowRenderer() {
        neon = true;
    }
}
