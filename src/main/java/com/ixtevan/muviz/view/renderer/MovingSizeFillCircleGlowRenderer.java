package com.ixtevan.muviz.view.renderer;

/**
 * Rising, growing filled circles with a neon glow.
 */
public class MovingSizeFillCircleGlowRenderer extends MovingSizeFillCircleRenderer {

    public MovingSizeFillCircleGlowRenderer() {
        neon = true;
    }
}
