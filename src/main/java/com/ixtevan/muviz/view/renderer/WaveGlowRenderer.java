package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A smooth wave mirrored about the middle of the band, with a neon glow.
 */
public class WaveGlowRenderer extends Renderer {

    public WaveGlowRenderer() {
        neon = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        curve(canvas, paint, true, MIRROR);
    }
}
