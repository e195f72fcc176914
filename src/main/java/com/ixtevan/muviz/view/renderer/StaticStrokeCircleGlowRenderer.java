package com.ixtevan.muviz.view.renderer;

/**
 * Growing rings with a neon glow.
 */
public class StaticStrokeCircleGlowRenderer extends StaticStrokeCircleRenderer {

    public StaticStrokeCircleGlowRenderer() {
        neon = true;
    }
}
