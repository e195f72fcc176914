package com.ixtevan.muviz.view.renderer;

/**
 * Rising, growing rings with a neon glow.
 */
public class MovingSizeStrokeCircleGlowRenderer extends MovingSizeStrokeCircleRenderer {

    public MovingSizeStrokeCircleGlowRenderer() {
        neon = true;
    }
}
