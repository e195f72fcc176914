package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Rhombi rising from the loud bars and fading.
 */
public class RhombusParticleRenderer extends Renderer {

    public RhombusParticleRenderer() {
        particle = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        particles(canvas, paint, 1);
    }
}
