/*
 * Draws thin stems on the bottom edge, then particles drawn as short lines above them.
 */
package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Thin bars that shed short lines from their tops.
 */
public class LineParticleRenderer extends Renderer {

    public LineParticleRenderer() {
        particle = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < v.length; i++) {
            // The stem is thick wide (a third of barW, at least 1 px), centred in the bar slot.
            canvas.drawRect(bcx(i) - thick / 2, base - v[i], bcx(i) + thick / 2, base, paint);
        }
        // Kind 2 draws each particle as a vertical line barW long.
        particles(canvas, paint, 2);
    }
}
