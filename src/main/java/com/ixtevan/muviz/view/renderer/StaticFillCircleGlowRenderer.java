package com.ixtevan.muviz.view.renderer;

/**
 * Growing filled circles with a neon glow.
 */
public class StaticFillCircleGlowRenderer extends StaticFillCircleRenderer {

    public StaticFillCircleGlowRenderer() {
        neon = true;
    }
}
