package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Dots rising from the loud bars and fading.
 */
public class CircleParticleRenderer extends Renderer {

    public CircleParticleRenderer() {
        particle = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        particles(canvas, paint, 0);
    }
}
